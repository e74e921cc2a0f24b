// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.common.support.network;

import net.minecraft.core.BlockPos;

public record SimpleConnectionStrategy(BlockPos origin) {
}
