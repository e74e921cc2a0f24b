// Stand-in for the host (NeoForge): mod-bus event where blocks and block entity types get capability providers.
package net.neoforged.neoforge.capabilities;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent { }
