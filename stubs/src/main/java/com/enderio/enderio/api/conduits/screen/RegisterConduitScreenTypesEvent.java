// Stand-in for the host (Ender IO): client mod-bus event binding conduit types to their config screens.
package com.enderio.enderio.api.conduits.screen;

import com.enderio.enderio.api.conduits.ConduitType;
import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;
import java.util.*;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterConduitScreenTypesEvent extends Event implements IModBusEvent {
    public static final Map<ConduitType<?, ?>, ConduitScreenType<?>> TYPES = new HashMap<>();
    public <T extends ConnectionConfig> void register(ConduitType<?, T> type, ConduitScreenType<T> screenType) { TYPES.put(type, screenType); }
}
