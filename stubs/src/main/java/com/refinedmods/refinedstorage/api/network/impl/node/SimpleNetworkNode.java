// Stand-in for the host (Refined Storage 2): a node with a fixed energy use (not modelled here).
package com.refinedmods.refinedstorage.api.network.impl.node;

public class SimpleNetworkNode extends AbstractNetworkNode {
    public SimpleNetworkNode(long energyUsage) {
    }
}
