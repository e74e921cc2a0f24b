// Stand-in for the host (DataFixerUpper): turns values into a DynamicOps format and back.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Boolean> BOOL = primitive(0, null);
    Codec<String> STRING = primitive(1, null);
    Codec<Integer> INT = primitive(2, Number::intValue);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** kind 0 = boolean, 1 = string, 2 = number read back through {@code fromNumber}. */
    @SuppressWarnings("unchecked")
    private static <A> Codec<A> primitive(int kind, Function<Number, A> fromNumber) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                return DataResult.success(switch (kind) {
                    case 0 -> ops.createBoolean((Boolean) value);
                    case 1 -> ops.createString((String) value);
                    default -> ops.createNumeric((Number) value);
                });
            }

            @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return switch (kind) {
                    case 0 -> ops.getBooleanValue(input).map(b -> (A) b);
                    case 1 -> ops.getStringValue(input).map(s -> (A) s);
                    default -> ops.getNumberValue(input).map(fromNumber);
                };
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) { return self.encodeStart(ops, from.apply(value)); }
            @Override public <T> DataResult<S> parse(DynamicOps<T> ops, T input) { return self.parse(ops, input).map(to); }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                // An element that fails to encode throws IllegalStateException here, where real
                // DataFixerUpper returns an error result.
                return DataResult.success(ops.createList(value.stream().map(a -> self.encodeStart(ops, a).getOrThrow()).toList()));
            }

            @Override public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                // Likewise a failing element throws instead of giving an error result.
                return ops.getList(input).map(l -> l.stream().map(t -> self.parse(ops, t).getOrThrow()).toList());
            }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> value) {
                Map<String, T> out = new LinkedHashMap<>();
                // A failing key or value throws here rather than giving an error result as in real
                // DataFixerUpper.
                value.forEach((k, v) -> out.put(keys.encodeStart(ops, k).flatMap(ops::getStringValue).getOrThrow(), values.encodeStart(ops, v).getOrThrow()));
                return DataResult.success(ops.createMap(out));
            }

            @Override public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).map(m -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    m.forEach((k, v) -> out.put(keys.parse(ops, ops.createString(k)).getOrThrow(), values.parse(ops, v).getOrThrow()));
                    return out;
                });
            }
        };
    }

    /** A required key of a map. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                DataResult<A> r = self.parse(ops, value);
                return r instanceof DataResult.Error<A> e ? DataResult.error(() -> name + ": " + e.message()) : r;
            }

            @Override public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                return self.encodeStart(ops, value).map(t -> {
                    out.put(name, t);
                    return out;
                });
            }
        };
    }

    /** A key that may be missing (then the default); a present but unreadable value is an error. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<A> field = fieldOf(name);
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return input.containsKey(name) ? field.decode(ops, input) : DataResult.success(defaultValue);
            }

            // Always writes the key; real DataFixerUpper omits it when the value equals the
            // default.
            @Override public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                return field.encode(value, ops, out);
            }
        };
    }
}
