// Stand-in for the host (Minecraft): the MoverType values.
package net.minecraft.world.entity;

public enum MoverType { SELF }
