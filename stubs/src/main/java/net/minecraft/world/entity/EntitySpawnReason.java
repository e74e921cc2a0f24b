// Stand-in for the host (Minecraft): the EntitySpawnReason values.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL, CHUNK_GENERATION, SPAWNER, COMMAND, SPAWN_ITEM_USE, MOB_SUMMONED, EVENT, LOAD
}
