// Stand-in for the host (RS2): a block entity with node containers; touching containers form one network.
package com.refinedmods.refinedstorage.common.support.network;

import com.refinedmods.refinedstorage.api.network.autocrafting.*;
import com.refinedmods.refinedstorage.api.network.impl.NetworkImpl;
import com.refinedmods.refinedstorage.api.network.impl.node.AbstractNetworkNode;
import com.refinedmods.refinedstorage.api.network.node.NetworkNode;
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.common.api.support.network.*;
import com.refinedmods.refinedstorage.neoforge.api.RefinedStorageNeoForgeApi;
import host.StorageMods;
import java.util.*;
import net.minecraft.core.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class AbstractBaseNetworkNodeContainerBlockEntity<T extends AbstractNetworkNode> extends BlockEntity {
    private static final List<AbstractBaseNetworkNodeContainerBlockEntity<?>> LOADED = new ArrayList<>();
    protected final T mainNetworkNode;
    protected final NetworkNodeContainerProvider containers = new NetworkNodeContainerProvider();

    protected AbstractBaseNetworkNodeContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, T networkNode) {
        super(type, pos, state);
        mainNetworkNode = networkNode;
        containers.addContainer(createMainContainer(networkNode));
    }

    protected InWorldNetworkNodeContainer createMainContainer(T networkNode) {
        return RefinedStorageApi.INSTANCE.createNetworkNodeContainer(this, networkNode).build();
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        LOADED.add(this);
        buildNetworks(level);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (LOADED.remove(this)) {
            containers.getContainers().forEach(c -> join(c.getNode(), null));
            buildNetworks(level);
        }
    }

    public void doWork() { mainNetworkNode.doWork(); }

    /** No energy here: a node is active while it is in a network. */
    public void updateActiveness(BlockState state, BooleanProperty activenessProperty) {
        // state and activenessProperty go unused, so no block state is changed, unlike RS2, which
        // also updates that property on the block.
        boolean active = mainNetworkNode.getNetwork() != null;
        if (active != mainNetworkNode.isActive()) { activenessChanged(active); }
    }

    protected void activenessChanged(boolean newActive) { mainNetworkNode.setActive(newActive); }

    public final NetworkNodeContainerProvider getContainerProvider() { return containers; }

    /** Each group of touching containers becomes one new network. */
    public static void buildNetworks(Level level) {
        for (var group : StorageMods.groups(LOADED.stream().filter(be -> be.level == level).map(be -> be.worldPosition).toList(),
                pos -> level.getCapability(RefinedStorageNeoForgeApi.INSTANCE.getNetworkNodeContainerProviderCapability(), pos, null))) {
            // Every rebuild makes a fresh network for each group, so a node never keeps its old
            // network object, where RS2 merges and splits existing networks.
            NetworkImpl network = new NetworkImpl();
            group.forEach(provider -> provider.getContainers().forEach(c -> network.nodes.add((AbstractNetworkNode) c.getNode())));
            network.nodes.forEach(n -> join(n, network));
        }
    }

    public static void join(NetworkNode node, NetworkImpl network) {
        if (node.getNetwork() instanceof ParentContainer old && node instanceof PatternProvider p) { p.onRemovedFromContainer(old); }
        node.setNetwork(network);
        if (network != null && node instanceof PatternProvider p) { p.onAddedIntoContainer(network); }
    }
}
