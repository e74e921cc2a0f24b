// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.common.api.support.network;

import net.minecraft.core.*;

public interface ConnectionSink {
    void tryConnectInSameDimension(BlockPos pos, Direction incomingDirection);
}
