// Stand-in for the host (RS2): an item kind (items here carry no component patch).
package com.refinedmods.refinedstorage.common.support.resource;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.common.api.support.resource.FuzzyModeNormalizer;
import net.minecraft.world.item.*;

public record ItemResource(Item item) implements ResourceKey, FuzzyModeNormalizer {
    /**
     * Ignores the stack's component patch, which RS2's ItemResource.ofItemStack keeps in the
     * resource.
     */
    public static ItemResource ofItemStack(ItemStack stack) { return new ItemResource(stack.getItem()); }

    public ItemStack toItemStack(long amount) { return new ItemStack(item, (int) amount); }
    public long getInterfaceExportLimit() { return new ItemStack(item).getMaxStackSize(); }

    @Override public ResourceKey normalize() { return this; }
    @Override public String toString() { return item.toString(); }
}
