// Stand-in for the host (Minecraft): a projectile with an owner; no flight.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {
    private UUID ownerId;
    private Entity cachedOwner;

    public Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(Entity owner) {
        cachedOwner = owner;
        ownerId = owner == null ? null : owner.getUUID();
    }

    /** The owner, looked up again in the level when the cached one is gone. */
    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) { return cachedOwner; }
        if (ownerId != null && level() instanceof net.minecraft.server.level.ServerLevel server) {
            cachedOwner = server.getEntity(ownerId);
        }
        return cachedOwner;
    }
}
