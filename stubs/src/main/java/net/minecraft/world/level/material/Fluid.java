// Stand-in for the host (Minecraft): a fluid kind.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;

public class Fluid {
    public boolean isSame(Fluid other) { return this == other; }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.FLUID.getKey(this)); }
}
