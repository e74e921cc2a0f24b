// Stand-in for the host (Ender IO): a node's link to the block on one side.
package com.enderio.enderio.api.conduits.connection;

import com.enderio.enderio.api.conduits.connection.config.*;
import com.enderio.enderio.api.conduits.network.node.ConduitNode;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public record ConduitBlockConnection(ConduitNode node, Direction connectionSide) {
    public <T> T getSidedCapability(BlockCapability<T, Direction> cap) { return node.getSidedCapability(cap, connectionSide); }
    public <T extends ConnectionConfig> T connectionConfig(ConnectionConfigType<T> type) { return node.getConnectionConfig(connectionSide, type); }
    public IItemHandlerModifiable inventory() { return node.inventory(connectionSide); }
}
