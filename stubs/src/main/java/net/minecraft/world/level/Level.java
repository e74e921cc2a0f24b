// Stand-in for the host (Minecraft): a world holding entities (by UUID) and block states / block entities by position.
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
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;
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
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public boolean isClientSide() { return clientSide; }
    public ResourceKey<Level> dimension() { return dimension; }

    public long getGameTime() { return gameTime; }

    public DamageSources damageSources() { return damageSources; }

    public abstract List<? extends Player> players();

    /** Posts EntityJoinLevelEvent; a cancelled join leaves the entity out. */
    public boolean addFreshEntity(Entity entity) { return addEntity(entity, false); }

    protected boolean addEntity(Entity entity, boolean loadedFromDisk) {
        entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk)).isCanceled()) {
            return false;
        }
        // A second entity with the same UUID replaces the first in the map; Minecraft refuses to
        // add it.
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

    /** Stores the state; a new block that is an EntityBlock gets a fresh block entity. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // flags is ignored here, so no neighbour or client updates happen, and an unchanged state
        // still returns true; Minecraft returns false then.
        BlockState old = getBlockState(pos);
        synchronized (blocks) {
            if (state.isAir()) {
                blocks.remove(pos);
            } else {
                blocks.put(pos.immutable(), state);
            }
        }
        BlockEntity be = getBlockEntity(pos);
        // Setting the same block keeps an existing block entity but never creates a missing one;
        // Minecraft creates it then.
        if (old.getBlock() == state.getBlock() && be != null) {
            be.setBlockState(state);
        } else if (old.getBlock() != state.getBlock()) {
            synchronized (blockEntities) { blockEntities.remove(pos); }
            if (be != null) { be.setRemoved(); }
            if (state.getBlock() instanceof EntityBlock eb && (be = eb.newBlockEntity(pos, state)) != null) {
                be.setLevel(this);
                synchronized (blockEntities) { blockEntities.put(pos, be); }
                be.clearRemoved();
            }
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        synchronized (blockEntities) { return blockEntities.get(pos); }
    }

    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, C context) {
        return cap.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /** Host: runs the ticker of each block entity whose block has one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        List<BlockEntity> all;
        synchronized (blockEntities) { all = new ArrayList<>(blockEntities.values()); }
        for (BlockEntity be : all) {
            BlockEntityTicker t = !be.isRemoved() && be.getBlockState().getBlock() instanceof EntityBlock eb ? eb.getTicker(this, be.getBlockState(), be.getType()) : null;
            if (t != null) { t.tick(this, be.getBlockPos(), be.getBlockState(), be); }
        }
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // isMoving is ignored and the block always becomes air; Minecraft puts back the fluid the
        // position held, such as water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

}
