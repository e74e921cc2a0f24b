// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.common.support.resource;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.common.api.support.resource.FuzzyModeNormalizer;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;

public record FluidResource(Fluid fluid, DataComponentPatch components) implements ResourceKey, FuzzyModeNormalizer {
    @Override public ResourceKey normalize() { return new FluidResource(fluid, DataComponentPatch.EMPTY); }
    @Override public String toString() { return fluid.toString(); }
}
