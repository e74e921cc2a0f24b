// Stand-in for the host (Minecraft): loads the vanilla registry entries once.
package net.minecraft.server;

public final class Bootstrap {
    private static final String[] HOLDERS = {
        "net.minecraft.core.component.DataComponents", "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
        "net.minecraft.world.entity.EntityType", "net.minecraft.world.entity.ai.attributes.Attributes",
        "net.minecraft.world.effect.MobEffects", "net.minecraft.world.level.material.Fluids"};
    private static boolean done;

    public static synchronized void bootStrap() {
        if (done) { return; }
        done = true;
        // Initialising a holder class runs its registrations (any load order works).
        try {
            for (String name : HOLDERS) { Class.forName(name, true, Bootstrap.class.getClassLoader()); }
        } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
    }
}
