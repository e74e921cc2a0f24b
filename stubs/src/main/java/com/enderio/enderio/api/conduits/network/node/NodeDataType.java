// Stand-in for the host (Ender IO).
package com.enderio.enderio.api.conduits.network.node;

import com.mojang.serialization.MapCodec;
import java.util.function.Supplier;

public record NodeDataType<T extends NodeData>(MapCodec<T> codec, Supplier<T> factory) {
}
