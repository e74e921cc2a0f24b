// Stand-in for the host (DataFixerUpper): builds a map codec for a record from its fields' codecs and getters.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function9;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field: its map codec and how to read it from the record. Groups of 1, 2, 3 and 9 fields. */
@SuppressWarnings("unchecked")
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) { return mapCodec(builder).codec(); }

    private <T> DataResult<Map<String, T>> encodeInto(O value, DynamicOps<T> ops, Map<String, T> out) {
        return codec.encode(getter.apply(value), ops, out);
    }

    /** Decodes every field in order, then calls the constructor with the values; the first error wins. */
    private static <O> MapCodec<O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        return new MapCodec<>() {
            @Override public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> r = fields.get(i).codec.decode(ops, input);
                    // Stops at the first failing field; DataFixerUpper instead joins the messages
                    // of every failing field and can keep a partial result.
                    if (r instanceof DataResult.Error<?> e) return DataResult.error(e.messageSupplier());
                    values[i] = ((DataResult.Success<?>) r).value();
                }
                return DataResult.success(constructor.apply(values));
            }

            @Override public <T> DataResult<Map<String, T>> encode(O value, DynamicOps<T> ops, Map<String, T> out) {
                for (RecordCodecBuilder<O, ?> field : fields) {
                    DataResult<Map<String, T>> r = field.encodeInto(value, ops, out);
                    if (r instanceof DataResult.Error) return r;
                }
                return DataResult.success(out);
            }
        };
    }

    public interface Function3<A, B, C, R> { R apply(A a, B b, C c); }

    public static final class Instance<O> {
        public <A> P1<O, A> group(RecordCodecBuilder<O, A> a) { return new P1<>(List.of(a)); }
        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) { return new P2<>(List.of(a, b)); }

        public <A, B, C, D, E, F, G, H, I> P9<O, A, B, C, D, E, F, G, H, I> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f,
                RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h, RecordCodecBuilder<O, I> i) { return new P9<>(List.of(a, b, c, d, e, f, g, h, i)); }
        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) { return new P3<>(List.of(a, b, c)); }
    }

    public record P3<O, A, B, C>(List<RecordCodecBuilder<O, ?>> f) {
        /**
         * The instance argument is ignored in every group here, while DataFixerUpper uses it as
         * the applicative that combines the fields.
         */
        public MapCodec<O> apply(Instance<O> i, Function3<A, B, C, O> fn) { return build(f, v -> fn.apply((A) v[0], (B) v[1], (C) v[2])); }
    }

    public record P1<O, A>(List<RecordCodecBuilder<O, ?>> f) {
        public MapCodec<O> apply(Instance<O> i, Function<A, O> fn) { return build(f, v -> fn.apply((A) v[0])); }
    }

    public record P2<O, A, B>(List<RecordCodecBuilder<O, ?>> f) {
        public MapCodec<O> apply(Instance<O> i, BiFunction<A, B, O> fn) { return build(f, v -> fn.apply((A) v[0], (B) v[1])); }
    }

    public record P9<O, A, B, C, D, E, F, G, H, I>(List<RecordCodecBuilder<O, ?>> f) {
        public MapCodec<O> apply(Instance<O> i, Function9<A, B, C, D, E, F, G, H, I, O> fn) {
            return build(f, v -> fn.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8]));
        }
    }
}
