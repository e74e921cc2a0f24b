// Stand-in for the host (Ender IO): what a conduit kind exposes and how its networks tick.
package com.enderio.enderio.api.conduits;

import com.enderio.enderio.api.conduits.connection.config.*;
import com.enderio.enderio.api.conduits.connection.path.ConduitConnectionPath;
import com.enderio.enderio.api.conduits.ticker.ConduitTickerBase;
import com.mojang.serialization.MapCodec;
import java.util.*;
import net.neoforged.neoforge.capabilities.BlockCapability;

public final class ConduitType<T extends Conduit<T, U>, U extends ConnectionConfig> {
    public final List<BlockCapability<?, ?>> exposedCapabilities = new ArrayList<>();
    public final MapCodec<T> codec;
    private final ConnectionConfigType<U> config;
    public ConduitTickerBase<T> ticker;
    public int tickRate = 1;
    public Comparator<ConduitConnectionPath> comparator = (a, b) -> 0;
    private ConduitType(MapCodec<T> codec, ConnectionConfigType<U> config) {
        this.codec = codec;
        this.config = config;
    }
    public static <T extends Conduit<T, U>, U extends ConnectionConfig> Builder<T, U> builder(MapCodec<T> codec, ConnectionConfigType<U> config) {
        return new Builder<>(new ConduitType<>(codec, config));
    }
    public ConnectionConfigType<U> connectionConfigType() { return config; }
    public record Builder<T extends Conduit<T, U>, U extends ConnectionConfig>(ConduitType<T, U> build) {
        public Builder<T, U> exposeCapability(BlockCapability<?, ?> cap) { build.exposedCapabilities.add(cap); return this; }
        public Builder<T, U> doesRequireNetworkCaches() { return this; }
        public Builder<T, U> ticker(ConduitTickerBase<T> ticker, int rate) { build.ticker = ticker; build.tickRate = rate; return this; }
        public Builder<T, U> connectionComparerFromReference(Comparator<ConduitConnectionPath> c) { build.comparator = c; return this; }
    }
}
