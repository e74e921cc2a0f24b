// Stand-in for the host (Ender IO).
package com.enderio.enderio.api.conduits.connection;

import net.minecraft.core.Direction;

public interface ConnectionReader {
    boolean isConnectedTo(Direction side);
}
