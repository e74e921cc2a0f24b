// Stand-in for the host (Minecraft): a world's registries; here they are all the global BuiltInRegistries.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public interface RegistryAccess {
    /** The host wraps the ops in a RegistryOps; the stand-in's codecs read BuiltInRegistries, so the ops serve as they are. */
    default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) { return ops; }
}
