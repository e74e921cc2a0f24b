// Stand-in for the host (Ender IO).
package com.enderio.enderio.api.conduits.connection.config;

import com.enderio.enderio.api.conduits.ConduitRedstoneSignalAware;
import net.minecraft.world.item.DyeColor;

public interface IOConnectionConfig extends ConnectionConfig {
    boolean isInsert();
    boolean isExtract();
    DyeColor insertChannel();
    DyeColor extractChannel();
    boolean canInsert(ConduitRedstoneSignalAware signals);
    boolean canExtract(ConduitRedstoneSignalAware signals);
}
