// Stand-in for the host (Ender IO).
package com.enderio.enderio.api.conduits.network.node;

public interface NodeData {
    NodeDataType<?> type();
}
