// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.network.node;

import com.refinedmods.refinedstorage.api.network.Network;

public interface NetworkNode {
    Network getNetwork();
    void setNetwork(Network network);
}
