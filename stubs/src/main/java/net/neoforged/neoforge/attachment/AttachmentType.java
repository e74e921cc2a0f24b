// Stand-in for the host (NeoForge): a data attachment kind with a default, an optional save codec and sync codec.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class AttachmentType<T> {
    private final Function<IAttachmentHolder, T> defaultValue;
    private final MapCodec<T> mapCodec;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

    private AttachmentType(Builder<T> b) {
        defaultValue = b.defaultValue;
        mapCodec = b.mapCodec;
        streamCodec = b.streamCodec;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(holder -> defaultValue.get());
    }

    T createDefault(IAttachmentHolder holder) { return defaultValue.apply(holder); }

    /** Host: the save codec, or null when the attachment is not saved. */
    public MapCodec<T> mapCodec() { return mapCodec; }

    /** Host: the sync codec, or null when the attachment is not synced. */
    public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec; }

    public static final class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValue;
        private MapCodec<T> mapCodec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        private Builder(Function<IAttachmentHolder, T> defaultValue) { this.defaultValue = defaultValue; }

        public Builder<T> serialize(MapCodec<T> codec) {
            this.mapCodec = codec;
            return this;
        }

        public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            this.streamCodec = codec;
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
