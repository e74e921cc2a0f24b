// Stand-in for the host (Ender IO).
package com.enderio.enderio.api.conduits.connection.config;

import java.util.List;
import net.minecraft.world.item.DyeColor;

public interface RedstoneSensitiveConnectionConfig extends ConnectionConfig {
    List<DyeColor> getRedstoneSignalColors();
}
