// Stand-in for the host (Ender IO).
package com.enderio.enderio.api.conduits.connection.config;

import com.mojang.serialization.MapCodec;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record ConnectionConfigType<T extends ConnectionConfig>(MapCodec<T> codec, StreamCodec<FriendlyByteBuf, T> streamCodec, Supplier<T> defaultSupplier) {
}
