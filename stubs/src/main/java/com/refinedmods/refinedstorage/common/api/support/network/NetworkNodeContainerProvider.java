// Stand-in for the host (Refined Storage 2): the node containers of a block entity (its capability).
package com.refinedmods.refinedstorage.common.api.support.network;

import java.util.*;

public final class NetworkNodeContainerProvider {
    private final List<InWorldNetworkNodeContainer> containers = new ArrayList<>();

    public void addContainer(InWorldNetworkNodeContainer container) { containers.add(container); }
    public List<InWorldNetworkNodeContainer> getContainers() { return containers; }
}
