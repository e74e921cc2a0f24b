// Stand-in for the host (Minecraft): a codec that really writes a value to a buffer and reads it back.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface StreamCodec<B, V> {
    V decode(B buf);
    void encode(B buf, V value);

    @SuppressWarnings("unchecked")
    default <S extends B> StreamCodec<S, V> cast() { return (StreamCodec<S, V>) this; }

    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        return of((buf, o) -> encode(buf, from.apply(o)), buf -> to.apply(decode(buf)));
    }

    static <B, V> StreamCodec<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            @Override public V decode(B buf) { return decoder.apply(buf); }

            @Override public void encode(B buf, V value) { encoder.accept(buf, value); }
        };
    }

    /** Writes nothing; decodes to the one instance (encoding any other value fails). */
    static <B, V> StreamCodec<B, V> unit(V instance) {
        return of((buf, value) -> {
            if (!instance.equals(value)) {
                throw new IllegalStateException("Can't encode '" + value + "', expected '" + instance + "'");
            }
        }, buf -> instance);
    }

    /**
     * Overloads here cover two to six fields and take the Fn interfaces below; the host also has a
     * one-field composite and takes DataFixerUpper's Function3 and up, so a Function3 passed in
     * does not compile here.
     */
    static <B, V, T1, T2> StreamCodec<B, V> composite(StreamCodec<? super B, T1> c1, Function<V, T1> g1,
            StreamCodec<? super B, T2> c2, Function<V, T2> g2, BiFunction<T1, T2, V> make) {
        return fields(a -> make.apply(at(a, 0), at(a, 1)), c1, g1, c2, g2);
    }

    static <B, V, T1, T2, T3> StreamCodec<B, V> composite(StreamCodec<? super B, T1> c1, Function<V, T1> g1,
            StreamCodec<? super B, T2> c2, Function<V, T2> g2, StreamCodec<? super B, T3> c3, Function<V, T3> g3,
            Fn3<T1, T2, T3, V> make) {
        return fields(a -> make.apply(at(a, 0), at(a, 1), at(a, 2)), c1, g1, c2, g2, c3, g3);
    }

    static <B, V, T1, T2, T3, T4> StreamCodec<B, V> composite(StreamCodec<? super B, T1> c1, Function<V, T1> g1,
            StreamCodec<? super B, T2> c2, Function<V, T2> g2, StreamCodec<? super B, T3> c3, Function<V, T3> g3,
            StreamCodec<? super B, T4> c4, Function<V, T4> g4, Fn4<T1, T2, T3, T4, V> make) {
        return fields(a -> make.apply(at(a, 0), at(a, 1), at(a, 2), at(a, 3)), c1, g1, c2, g2, c3, g3, c4, g4);
    }

    static <B, V, T1, T2, T3, T4, T5> StreamCodec<B, V> composite(StreamCodec<? super B, T1> c1, Function<V, T1> g1,
            StreamCodec<? super B, T2> c2, Function<V, T2> g2, StreamCodec<? super B, T3> c3, Function<V, T3> g3,
            StreamCodec<? super B, T4> c4, Function<V, T4> g4, StreamCodec<? super B, T5> c5, Function<V, T5> g5,
            Fn5<T1, T2, T3, T4, T5, V> make) {
        return fields(a -> make.apply(at(a, 0), at(a, 1), at(a, 2), at(a, 3), at(a, 4)),
                c1, g1, c2, g2, c3, g3, c4, g4, c5, g5);
    }

    static <B, V, T1, T2, T3, T4, T5, T6> StreamCodec<B, V> composite(StreamCodec<? super B, T1> c1, Function<V, T1> g1,
            StreamCodec<? super B, T2> c2, Function<V, T2> g2, StreamCodec<? super B, T3> c3, Function<V, T3> g3,
            StreamCodec<? super B, T4> c4, Function<V, T4> g4, StreamCodec<? super B, T5> c5, Function<V, T5> g5,
            StreamCodec<? super B, T6> c6, Function<V, T6> g6, Fn6<T1, T2, T3, T4, T5, T6, V> make) {
        return fields(a -> make.apply(at(a, 0), at(a, 1), at(a, 2), at(a, 3), at(a, 4), at(a, 5)),
                c1, g1, c2, g2, c3, g3, c4, g4, c5, g5, c6, g6);
    }

    interface Fn3<A, B, C, R> { R apply(A a, B b, C c); }
    interface Fn4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }
    interface Fn5<A, B, C, D, E, R> { R apply(A a, B b, C c, D d, E e); }
    interface Fn6<A, B, C, D, E, F, R> { R apply(A a, B b, C c, D d, E e, F f); }

    @SuppressWarnings("unchecked")
    private static <T> T at(Object[] values, int i) { return (T) values[i]; }

    /** parts = codec, getter, codec, getter, ...; fields are written and read in that order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <B, V> StreamCodec<B, V> fields(Function<Object[], V> make, Object... parts) {
        return of((buf, value) -> {
            for (int i = 0; i < parts.length; i += 2) {
                ((StreamCodec) parts[i]).encode(buf, ((Function) parts[i + 1]).apply(value));
            }
        }, buf -> {
            Object[] values = new Object[parts.length / 2];

            for (int i = 0; i < values.length; i++) { values[i] = ((StreamCodec) parts[2 * i]).decode(buf); }
            return make.apply(values);
        });
    }
}
