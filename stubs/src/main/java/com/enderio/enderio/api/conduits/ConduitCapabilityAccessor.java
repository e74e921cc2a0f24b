// Stand-in for the host (Ender IO).
package com.enderio.enderio.api.conduits;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.BlockCapability;

public interface ConduitCapabilityAccessor {
    <T> T getSidedCapability(BlockCapability<T, Direction> capability, Direction side);
}
