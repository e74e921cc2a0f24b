// Stand-in for the host (RS2): a node in a network (no energy here).
package com.refinedmods.refinedstorage.api.network.impl.node;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.node.NetworkNode;

public abstract class AbstractNetworkNode implements NetworkNode {
    protected Network network;
    private boolean active;

    public Network getNetwork() { return network; }
    public void setNetwork(Network network) { this.network = network; }

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }

    public void doWork() {
    }
}
