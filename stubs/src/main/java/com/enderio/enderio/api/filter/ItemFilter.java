// Stand-in for the host (Ender IO).
package com.enderio.enderio.api.filter;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

public interface ItemFilter {
    ItemStack test(ResourceHandler<ItemResource> target, ItemStack stack);
}
