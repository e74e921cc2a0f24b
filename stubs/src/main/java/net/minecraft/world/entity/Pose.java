// Stand-in for the host (Minecraft): the Pose values.
package net.minecraft.world.entity;

public enum Pose { STANDING }
