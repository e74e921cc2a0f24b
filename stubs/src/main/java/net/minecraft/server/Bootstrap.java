// Stand-in for the host (Minecraft): loads the vanilla registry entries once.
package net.minecraft.server;

public final class Bootstrap {
    private static final String[] HOLDERS = {
        "net.minecraft.core.component.DataComponents", "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
        "net.minecraft.world.entity.EntityType", "net.minecraft.world.entity.ai.attributes.Attributes",
        "net.minecraft.world.effect.MobEffects"};
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (done) { return; }
        done = true;
        // Initialising each holder class runs its static registrations (a class already being
        // initialised by this thread is skipped, so any load order works).
        try {
            for (String name : HOLDERS) { Class.forName(name, true, Bootstrap.class.getClassLoader()); }
        } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
    }
}
