// Stand-in for the host (RS2): a node placed in the world; here it connects to touching blocks.
package com.refinedmods.refinedstorage.common.api.support.network;

import com.refinedmods.refinedstorage.api.network.node.NetworkNode;
import com.refinedmods.refinedstorage.common.support.network.SimpleConnectionStrategy;
import net.minecraft.core.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface InWorldNetworkNodeContainer {
    NetworkNode getNode();
    BlockState getBlockState();
    GlobalPos getPosition();
    default BlockPos getLocalPosition() { return getPosition().pos(); }
    default boolean isRemoved() { return false; }
    default String getName() { return "main"; }
    default void addOutgoingConnections(ConnectionSink sink) { }
    default boolean canAcceptIncomingConnection(Direction direction, BlockState state) { return true; }

    record Builder(BlockEntity be, NetworkNode node) {
        /**
         * The name is dropped in this stub, so every container reports main; RS2 keeps the given
         * name.
         */
        public Builder name(String name) { return this; }
        /**
         * The strategy is ignored here; RS2 uses it to decide which neighbours connect.
         */
        public Builder connectionStrategy(SimpleConnectionStrategy strategy) { return this; }

        public InWorldNetworkNodeContainer build() {
            return new InWorldNetworkNodeContainer() {
                @Override public NetworkNode getNode() { return node; }
                @Override public BlockState getBlockState() { return be.getBlockState(); }
                @Override public GlobalPos getPosition() { return GlobalPos.of(be.getLevel().dimension(), be.getBlockPos()); }
            };
        }
    }
}
