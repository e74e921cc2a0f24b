// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.network.impl.node;

public class SimpleNetworkNode extends AbstractNetworkNode {
    public SimpleNetworkNode(long energyUsage) {
    }
}
