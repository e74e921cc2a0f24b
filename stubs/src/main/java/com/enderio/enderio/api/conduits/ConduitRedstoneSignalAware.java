// Stand-in for the host (Ender IO).
package com.enderio.enderio.api.conduits;

import net.minecraft.world.item.DyeColor;

public interface ConduitRedstoneSignalAware {
    boolean hasRedstoneSignal(DyeColor channel);
}
