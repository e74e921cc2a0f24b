// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.common.api.support.network;

import java.util.*;

public final class NetworkNodeContainerProvider {
    private final List<InWorldNetworkNodeContainer> containers = new ArrayList<>();

    public void addContainer(InWorldNetworkNodeContainer container) { containers.add(container); }
    public List<InWorldNetworkNodeContainer> getContainers() { return containers; }
}
