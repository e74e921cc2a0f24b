// Stand-in for the host (Ender IO).
package com.enderio.enderio.api.io;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.*;

public enum RedstoneControl {
    ALWAYS_ACTIVE, ACTIVE_WITH_SIGNAL, ACTIVE_WITHOUT_SIGNAL, NEVER_ACTIVE;
    public static final Codec<RedstoneControl> CODEC = Codec.STRING.xmap(RedstoneControl::valueOf, Enum::name);
    public static final StreamCodec<ByteBuf, RedstoneControl> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(i -> values()[i], Enum::ordinal);
    public boolean isRedstoneSensitive() { return this == ACTIVE_WITH_SIGNAL || this == ACTIVE_WITHOUT_SIGNAL; }
    public boolean isActive(boolean signal) { return this == ALWAYS_ACTIVE || this == ACTIVE_WITH_SIGNAL && signal || this == ACTIVE_WITHOUT_SIGNAL && !signal; }
}
