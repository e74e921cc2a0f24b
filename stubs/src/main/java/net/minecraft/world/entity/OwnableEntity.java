// Stand-in for the host (Minecraft): an entity with an owner (tamed or summoned).
package net.minecraft.world.entity;

public interface OwnableEntity {
    LivingEntity getOwner();
}
