// Stand-in for the host (Ender IO): nodes joined conduit to conduit; ticks its type's ticker every tickRate server ticks.
package com.enderio.enderio.api.conduits.network;

import com.enderio.enderio.api.conduits.connection.ConduitBlockConnection;
import com.enderio.enderio.api.conduits.connection.config.IOConnectionConfig;
import com.enderio.enderio.api.conduits.connection.path.*;
import com.enderio.enderio.api.conduits.network.node.ConduitNode;
import host.StorageMods;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@SuppressWarnings("unchecked")
public final class ConduitNetwork {
    private static final List<ConduitNetwork> ALL = new ArrayList<>();
    private final List<ConduitNode> nodes;
    static {
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, e -> List.copyOf(ALL).forEach(ConduitNetwork::tick));
    }
    private ConduitNetwork(List<ConduitNode> nodes) { this.nodes = nodes; }
    public static void rebuild(Map<BlockPos, ConduitNode> all) {
        ALL.clear();
        StorageMods.groups(List.copyOf(all.keySet()), all::get).stream().filter(g -> !g.isEmpty()).forEach(g -> ALL.add(new ConduitNetwork(g)));
    }
    private void tick() {
        var type = nodes.get(0).holder().value().type();
        if (type.ticker != null && nodes.get(0).level().getGameTime() % type.tickRate == 0) {
            type.ticker.tick((ServerLevel) nodes.get(0).level(), this, nodes.stream().map(ConduitNode::holder).distinct().toList());
        }
    }
    private static IOConnectionConfig io(ConduitBlockConnection c) { return (IOConnectionConfig) c.connectionConfig(c.node().holder().value().type().connectionConfigType()); }
    public List<ConduitBlockConnection> blockConnections() { return nodes.stream().flatMap(n -> n.blockSides.stream().map(s -> new ConduitBlockConnection(n, s))).toList(); }
    public Set<DyeColor> allChannels() {
        Set<DyeColor> out = new LinkedHashSet<>();
        blockConnections().forEach(c -> out.addAll(List.of(io(c).insertChannel(), io(c).extractChannel())));
        return out;
    }
    public List<ConduitBlockConnection> extractConnections(DyeColor channel) { return blockConnections().stream().filter(c -> io(c).isExtract() && io(c).extractChannel() == channel).toList(); }
    public List<ConduitConnectionPath> insertConnectionsFrom(ConduitBlockConnection from) {
        Map<ConnectionPathProperty<?>, Object> props = new HashMap<>();
        nodes.forEach(n -> n.holder().value().collectNodePathProperties(n, new ConnectionPathPropertyConsumer() {
            public <T> void accept(ConnectionPathProperty<T> p, T v) { props.merge(p, v, (a, b) -> p.merge().apply((T) a, (T) b)); }
        }));
        return blockConnections().stream().filter(c -> io(c).isInsert() && io(c).insertChannel() == io(from).extractChannel())
                .map(c -> new ConduitConnectionPath(c, props)).sorted(from.node().holder().value().type().comparator).toList();
    }
}
