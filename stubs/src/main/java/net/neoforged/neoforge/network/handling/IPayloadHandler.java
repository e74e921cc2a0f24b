// Stand-in for the host (NeoForge): what runs when a payload arrives.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> { void handle(T payload, IPayloadContext context); }
