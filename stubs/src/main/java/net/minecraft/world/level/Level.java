// Stand-in for the host (Minecraft): a world holding entities (by UUID) and block states by position.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    private final boolean clientSide;
    private final ResourceKey<Level> dimension;
    private final DamageSources damageSources = new DamageSources();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public boolean isClientSide() { return clientSide; }
    public ResourceKey<Level> dimension() { return dimension; }

    public long getGameTime() { return gameTime; }

    public DamageSources damageSources() { return damageSources; }

    public abstract MinecraftServer getServer();

    public abstract List<? extends Player> players();

    /** Posts EntityJoinLevelEvent; a cancelled join leaves the entity out. */
    public boolean addFreshEntity(Entity entity) { return addEntity(entity, false); }

    protected boolean addEntity(Entity entity, boolean loadedFromDisk) {
        entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk)).isCanceled()) {
            return false;
        }
        synchronized (entities) { entities.put(entity.getUUID(), entity); }
        return true;
    }

    /** Host: called by Entity.remove; posts EntityLeaveLevelEvent. */
    public void removeEntity(Entity entity) {
        boolean gone;
        synchronized (entities) { gone = entities.remove(entity.getUUID(), entity); }
        if (gone) { NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this)); }
    }

    /** Host: a snapshot of all entities. */
    public List<Entity> entitySnapshot() {
        synchronized (entities) { return new ArrayList<>(entities.values()); }
    }

    public Entity getEntity(int id) {
        for (Entity e : entitySnapshot()) {
            if (e.getId() == id) { return e; }
        }
        return null;
    }

    public Entity getEntity(UUID uuid) {
        synchronized (entities) { return entities.get(uuid); }
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entitySnapshot()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    public BlockState getBlockState(BlockPos pos) {
        synchronized (blocks) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        synchronized (blocks) {
            if (state.isAir()) {
                blocks.remove(pos);
            } else {
                blocks.put(pos.immutable(), state);
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

}
