// Stand-in for the host (Refined Storage 2): where a player holding a network item stands.
package com.refinedmods.refinedstorage.common.api.support.network.item;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface NetworkItemPlayerValidator {
    record PlayerCoordinates(ResourceKey<Level> dimension, BlockPos position) {
    }
}
