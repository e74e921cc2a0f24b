// Stand-in for the host (Ender IO).
package com.enderio.enderio.api.conduits.ticker;

import com.enderio.enderio.api.conduits.*;
import com.enderio.enderio.api.conduits.network.ConduitNetwork;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;

public abstract class ConduitTickerBase<T extends Conduit<T, ?>> {
    private final Supplier<ConduitType<T, ?>> type;
    protected ConduitTickerBase(Supplier<ConduitType<T, ?>> type) { this.type = type; }
    public ConduitType<T, ?> conduitType() { return type.get(); }
    public void tick(ServerLevel level, ConduitNetwork network, List<Holder<Conduit<?, ?>>> conduits) { tickNetwork(level, network, conduits); }
    protected abstract void tickNetwork(ServerLevel level, ConduitNetwork network, List<Holder<Conduit<?, ?>>> conduits);
}
