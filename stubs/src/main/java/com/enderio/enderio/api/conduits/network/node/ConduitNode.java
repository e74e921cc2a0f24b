// Stand-in for the host (Ender IO): one conduit in a bundle: its links, configs and filter slots per side, and its node data.
package com.enderio.enderio.api.conduits.network.node;

import com.enderio.enderio.api.conduits.*;
import com.enderio.enderio.api.conduits.connection.ConnectionReader;
import com.enderio.enderio.api.conduits.connection.config.*;
import java.util.*;
import net.minecraft.core.*;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

@SuppressWarnings("unchecked")
public final class ConduitNode implements ConduitCapabilityAccessor, ConnectionReader {
    public final Set<Direction> conduitSides = EnumSet.noneOf(Direction.class);
    public final Set<Direction> blockSides = EnumSet.noneOf(Direction.class);
    private final Map<Direction, ConnectionConfig> configs = new EnumMap<>(Direction.class);
    private final Map<Direction, SimpleContainer> slots = new EnumMap<>(Direction.class);
    private final Map<NodeDataType<?>, NodeData> data = new HashMap<>();
    private final Level level;
    private final BlockPos pos;
    private final Holder<Conduit<?, ?>> holder;
    public ConduitNode(Level level, BlockPos pos, Holder<Conduit<?, ?>> holder) {
        this.level = level;
        this.pos = pos;
        this.holder = holder;
    }
    public Level level() { return level; }
    public BlockPos pos() { return pos; }
    public Holder<Conduit<?, ?>> holder() { return holder; }
    public boolean isLoaded() { return true; }
    public boolean isTicking() { return true; }
    public boolean hasRedstoneSignal(DyeColor channel) { return false; }
    public boolean isConnectedToBlock(Direction side) { return blockSides.contains(side); }
    public boolean isConnectedTo(Direction side) { return blockSides.contains(side) || conduitSides.contains(side); }
    public <T extends Conduit<T, ?>> Holder<T> conduit(ConduitType<T, ?> type) { return holder.value().type() == type ? (Holder<T>) (Holder<?>) holder : null; }
    public <T extends NodeData> T getOrCreateNodeData(NodeDataType<T> type) { return (T) data.computeIfAbsent(type, t -> t.factory().get()); }
    public <T extends ConnectionConfig> T getConnectionConfig(Direction side, ConnectionConfigType<T> type) { return (T) configs.computeIfAbsent(side, s -> type.defaultSupplier().get()); }
    public void setConnectionConfig(Direction side, ConnectionConfig config) { configs.put(side, config); }
    public <T> T getSidedCapability(BlockCapability<T, Direction> cap, Direction side) { return level.getCapability(cap, pos.relative(side), side.getOpposite()); }
    public IItemHandlerModifiable inventory(Direction side) {
        SimpleContainer c = slots.computeIfAbsent(side, s -> new SimpleContainer(holder.value().getInventorySize()));
        return new IItemHandlerModifiable() {
            public ItemStack getStackInSlot(int slot) { return c.getItem(slot); }
            public void setStackInSlot(int slot, ItemStack stack) { c.setItem(slot, stack); }
        };
    }
}
