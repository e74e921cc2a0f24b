// Stand-in for the host (DataFixerUpper): turns values into a DynamicOps format and back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Boolean> BOOL = primitive(0, null);
    Codec<String> STRING = primitive(1, null);
    Codec<Integer> INT = primitive(2, Number::intValue);
    Codec<Long> LONG = primitive(2, Number::longValue);
    Codec<Float> FLOAT = primitive(2, Number::floatValue);
    Codec<Double> DOUBLE = primitive(2, Number::doubleValue);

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

    static <E> Codec<List<E>> list(Codec<E> element) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<E> value) {
                return each(value, e -> element.encodeStart(ops, e)).map(l -> ops.createList(l.stream()));
            }

            @Override public <T> DataResult<List<E>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(s -> each(s.toList(), t -> element.parse(ops, t))).map(List::copyOf);
            }
        };
    }

    /** Keys are written through {@code key} and must come out as strings (or numbers) in the format. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> key, Codec<V> value) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> map) {
                return each(map.entrySet(), e -> key.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue)
                        .flatMap(k -> value.encodeStart(ops, e.getValue()).map(v -> Map.entry(k, v))))
                        .map(l -> ops.createMap(toMap(l)));
            }

            @Override public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(in -> each(in.entrySet(), e -> key.parse(ops, ops.createString(e.getKey()))
                        .flatMap(k -> value.parse(ops, e.getValue()).map(v -> Map.entry(k, v))))).map(Codec::toMap);
            }
        };
    }

    /** Applies {@code f} to each element in order; the first error wins. */
    private static <X, Y> DataResult<List<Y>> each(Collection<X> in, Function<X, DataResult<Y>> f) {
        List<Y> out = new ArrayList<>();
        for (X x : in) {
            DataResult<Y> r = f.apply(x);
            if (r instanceof DataResult.Error<Y> e) return DataResult.error(e.messageSupplier());
            out.add(r.getOrThrow());
        }
        return DataResult.success(out);
    }

    private static <K, V> Map<K, V> toMap(List<Map.Entry<K, V>> entries) {
        Map<K, V> map = new LinkedHashMap<>();
        entries.forEach(e -> map.put(e.getKey(), e.getValue()));
        return map;
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
    }

    /** Like xmap, but reading may fail (e.g. an unknown enum name). */
    default <B> Codec<B> comapFlatMap(Function<? super A, ? extends DataResult<? extends B>> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, B value) {
                return self.encodeStart(ops, from.apply(value));
            }

            @Override public <T> DataResult<B> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> to.apply(a).map(b -> (B) b));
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

    /** A key that may be missing (empty); a present but unreadable value is an error. Empty is not written. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        MapCodec<A> field = fieldOf(name);
        return new MapCodec<>() {
            @Override public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                return input.containsKey(name) ? field.decode(ops, input).map(Optional::of) : DataResult.success(Optional.empty());
            }

            @Override public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> out) {
                return value.isPresent() ? field.encode(value.get(), ops, out) : DataResult.success(out);
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return optional.decode(ops, input).map(o -> o.orElse(defaultValue));
            }

            @Override public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                return optional.encode(Optional.of(value), ops, out);
            }
        };
    }
}
