// Stand-in for the host (Ender IO): its own conduit types (no redstone conduit exists here).
package com.enderio.enderio.init;

import com.enderio.enderio.api.conduits.ConduitType;
import java.util.function.Supplier;

public final class EIOConduitTypes {
    public static final Supplier<ConduitType<?, ?>> REDSTONE = () -> null;
}
