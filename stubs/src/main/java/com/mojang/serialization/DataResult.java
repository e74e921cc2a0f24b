// Stand-in for the host (DataFixerUpper): a codec's outcome, a value or an error message.
package com.mojang.serialization;

import java.util.function.Function;
import java.util.function.Supplier;

public sealed interface DataResult<R> {
    record Success<R>(R value) implements DataResult<R> { }

    /**
     * No partial result is kept; real DataFixerUpper errors can carry one alongside the message.
     */
    record Error<R>(Supplier<String> messageSupplier) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }
    }

    static <R> DataResult<R> success(R value) { return new Success<>(value); }
    static <R> DataResult<R> error(Supplier<String> message) { return new Error<>(message); }
    default <R2> DataResult<R2> map(Function<? super R, ? extends R2> f) { return flatMap(v -> success(f.apply(v))); }

    @SuppressWarnings("unchecked")
    default <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> f) {
        return this instanceof Success<R> s ? f.apply(s.value()) : (DataResult<R2>) this;
    }

    default R getOrThrow() {
        if (this instanceof Error<R> e) throw new IllegalStateException(e.message());
        return ((Success<R>) this).value();
    }
}
