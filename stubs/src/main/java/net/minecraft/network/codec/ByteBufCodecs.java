// Stand-in for the host (Minecraft): the basic stream codecs payloads are built from.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, v) -> FriendlyByteBuf.writeVarInt(buf, v), buf -> FriendlyByteBuf.readVarInt(buf));
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, v) -> FriendlyByteBuf.writeUtf(buf, v, FriendlyByteBuf.DEFAULT_MAX_STRING_LENGTH),
            buf -> FriendlyByteBuf.readUtf(buf, FriendlyByteBuf.DEFAULT_MAX_STRING_LENGTH));
}
