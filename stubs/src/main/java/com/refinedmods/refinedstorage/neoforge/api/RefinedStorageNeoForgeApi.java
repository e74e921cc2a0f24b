// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.neoforge.api;

import com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.BlockCapability;

public final class RefinedStorageNeoForgeApi {
    public static final RefinedStorageNeoForgeApi INSTANCE = new RefinedStorageNeoForgeApi();
    private final BlockCapability<NetworkNodeContainerProvider, Direction> capability = BlockCapability.create(
            Identifier.fromNamespaceAndPath("refinedstorage", "network_node_container_provider"), NetworkNodeContainerProvider.class, Direction.class);

    public BlockCapability<NetworkNodeContainerProvider, Direction> getNetworkNodeContainerProviderCapability() { return capability; }
}
