// Stand-in for the host (Minecraft): a creative inventory tab (none is registered here).
package net.minecraft.world.item;

public class CreativeModeTab {
}
