// Stand-in for the host (Ender IO).
package com.enderio.enderio.api.conduits.bundle;

import com.enderio.enderio.api.conduits.ConduitType;

public interface ConduitBundle {
    boolean hasConduitOfType(ConduitType<?, ?> type);
}
