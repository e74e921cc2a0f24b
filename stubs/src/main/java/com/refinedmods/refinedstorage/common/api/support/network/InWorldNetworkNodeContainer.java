// Stand-in for the host (RS2): a node placed in the world; here it connects to touching blocks.
package com.refinedmods.refinedstorage.common.api.support.network;

import com.refinedmods.refinedstorage.api.network.impl.node.AbstractNetworkNode;
import com.refinedmods.refinedstorage.common.support.network.SimpleConnectionStrategy;

public record InWorldNetworkNodeContainer(AbstractNetworkNode node) {
    public static final class Builder {
        private final AbstractNetworkNode node;

        public Builder(AbstractNetworkNode node) { this.node = node; }

        public Builder name(String name) { return this; }
        public Builder connectionStrategy(SimpleConnectionStrategy strategy) { return this; }

        public InWorldNetworkNodeContainer build() { return new InWorldNetworkNodeContainer(node); }
    }
}
