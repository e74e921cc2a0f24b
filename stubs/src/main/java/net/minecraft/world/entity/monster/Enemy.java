// Stand-in for the host (Minecraft): marks hostile entities.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
