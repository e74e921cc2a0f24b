// Stand-in for the host (NeoForge): marks events posted on the mod event bus.
package net.neoforged.fml.event;

public interface IModBusEvent { }
