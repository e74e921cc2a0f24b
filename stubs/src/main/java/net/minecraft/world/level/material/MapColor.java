// Stand-in for the host (Minecraft): a block's colour on maps (not drawn here).
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor METAL = new MapColor();
}
