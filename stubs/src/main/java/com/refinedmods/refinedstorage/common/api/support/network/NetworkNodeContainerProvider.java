// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.common.api.support.network;

import com.refinedmods.refinedstorage.common.support.network.AbstractBaseNetworkNodeContainerBlockEntity;
import java.util.*;
import net.minecraft.world.level.Level;

public final class NetworkNodeContainerProvider {
    private final List<InWorldNetworkNodeContainer> containers = new ArrayList<>();

    public void addContainer(InWorldNetworkNodeContainer container) { containers.add(container); }
    public List<InWorldNetworkNodeContainer> getContainers() { return containers; }
    public void initialize(Level level, Runnable onChanged) { update(level); }
    public void update(Level level) { AbstractBaseNetworkNodeContainerBlockEntity.buildNetworks(level); }

    public void remove(Level level) {
        containers.forEach(c -> AbstractBaseNetworkNodeContainerBlockEntity.join(c.getNode(), null));
        update(level);
    }
}
