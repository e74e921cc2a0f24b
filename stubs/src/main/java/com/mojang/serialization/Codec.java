// Stand-in for the host (DataFixerUpper): turns values into a DynamicOps format and back.
package com.mojang.serialization;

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

            @Override public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                return field.encode(value, ops, out);
            }
        };
    }
}
