// Stand-in for the host (Minecraft): the EntitySpawnReason values used here.
package net.minecraft.world.entity;

public enum EntitySpawnReason { COMMAND, MOB_SUMMONED, LOAD }
