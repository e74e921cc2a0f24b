// Stand-in for the host (Ender IO).
package com.enderio.enderio.api;

import com.enderio.enderio.api.conduits.ConduitType;
import com.enderio.enderio.api.conduits.connection.config.ConnectionConfigType;
import com.enderio.enderio.api.conduits.network.node.NodeDataType;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.*;

public final class EnderIORegistries {
    public static final Registry<ConduitType<?, ?>> CONDUIT_TYPE = BuiltInRegistries.registerSimple(key("conduit_type"));
    public static final Registry<ConnectionConfigType<?>> CONDUIT_CONNECTION_CONFIG_TYPE = BuiltInRegistries.registerSimple(key("connection_config_type"));
    public static final Registry<NodeDataType<?>> CONDUIT_NODE_DATA_TYPE = BuiltInRegistries.registerSimple(key("node_data_type"));
    private static <T> ResourceKey<Registry<T>> key(String name) { return ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("enderio", name)); }
}
