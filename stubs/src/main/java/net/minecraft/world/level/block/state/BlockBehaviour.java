// Stand-in for the host (Minecraft): the base of blocks and their settings (none are kept here).
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected BlockBehaviour(Properties properties) {
    }

    public static class Properties {
        public static Properties of() { return new Properties(); }
    }
}
