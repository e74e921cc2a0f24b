// Stand-in for the host (Refined Storage 2): connect on every side of the origin.
package com.refinedmods.refinedstorage.common.support.network;

import net.minecraft.core.BlockPos;

public record SimpleConnectionStrategy(BlockPos origin) {
}
