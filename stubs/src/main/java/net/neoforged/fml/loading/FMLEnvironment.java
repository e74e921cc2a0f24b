// Stand-in for the host (NeoForge): the running side (set by the launcher).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private static volatile Dist dist = Dist.DEDICATED_SERVER;

    public static Dist getDist() { return dist; }

    /** Host: chosen by the launcher's --dist. */
    public static void setDist(Dist value) { dist = value; }
}
