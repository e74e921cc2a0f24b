// Stand-in for the host (Minecraft): an id <-> value table.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
    ResourceKey<? extends Registry<T>> key();

    Identifier getKey(T value);

    T getValue(Identifier id);

    Stream<T> stream();

    /** Host: adds a value; the returned holder is bound to it. */
    Holder.Reference<T> registerValue(Identifier id, T value);

    default Optional<T> getOptional(Identifier id) { return Optional.ofNullable(getValue(id)); }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.registerValue(id, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registry.registerValue(id, value);
    }
}
