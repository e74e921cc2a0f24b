// Stand-in for the host (Minecraft): a plain entity with position, persistent data and attachments; no physics.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public boolean noPhysics;
    public boolean blocksBuilding;
    public int tickCount;
    protected final RandomSource random = RandomSource.create();
    private final EntityType<?> type;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private final CompoundTag persistentData = new CompoundTag();
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private RemovalReason removalReason;
    private int remainingFireTicks;
    private Component customName;
    private boolean glowing;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    /**
     * Gives a new, empty registry access on each call, unlike Minecraft, which returns the level's
     * registry access.
     */
    public RegistryAccess registryAccess() { return new RegistryAccess() { }; }

    /** Host: moves the entity to a level (done by Level.addFreshEntity). */
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }

    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public RandomSource getRandom() { return random; }
    public CompoundTag getPersistentData() { return persistentData; }

    public Vec3 position() { return position; }
    public double getX() { return position.x; }

    public double getY() { return position.y; }
    public double getZ() { return position.z; }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void setPos(Vec3 pos) { position = pos; }

    public AABB getBoundingBox() {
        double w = type.getWidth() / 2;
        return new AABB(getX() - w, getY(), getZ() - w, getX() + w, getY() + type.getHeight(), getZ() + w);
    }

    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(double x, double y, double z) { return distanceToSqr(new Vec3(x, y, z)); }

    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public Component getName() { return customName != null ? customName : type.getDescription(); }

    public Component getCustomName() { return customName; }

    public void setCustomName(Component name) { customName = name; }
    public boolean hasGlowingTag() { return glowing; }

    public void setGlowingTag(boolean v) { glowing = v; }
    /** No gravity or falling here. */
    public void setNoGravity(boolean v) { }
    /**
     * Does nothing here; in Minecraft this zeroes the fall distance, which this stub does not
     * track.
     */
    public void resetFallDistance() { }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
    }
    public int getRemainingFireTicks() { return remainingFireTicks; }

    /** Entities without health ignore damage. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }

    public void remove(RemovalReason reason) {
        if (removalReason != null) { return; }
        removalReason = reason;
        if (level != null) { level.removeEntity(this); }
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    /** One game tick: counts ticks and burns fire time. */
    public void tick() {
        tickCount++;
        if (remainingFireTicks > 0) { remainingFireTicks--; }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", " + position + "]";
    }

    public enum RemovalReason {
        /**
         * Lacks Minecraft's CHANGED_DIMENSION reason.
         */
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER;

        public boolean shouldSave() { return this == UNLOADED_TO_CHUNK; }
    }
}
