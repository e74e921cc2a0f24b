// Stand-in for the host (NeoForge): a cached capability lookup (a mixin's redirect target here).
package net.neoforged.neoforge.capabilities;

public abstract class BlockCapabilityCache<T, C> {
    public abstract T getCapability();
}
