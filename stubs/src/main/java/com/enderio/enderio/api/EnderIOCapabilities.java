// Stand-in for the host (Ender IO).
package com.enderio.enderio.api;

import com.enderio.enderio.api.filter.ItemFilter;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.ItemCapability;

public final class EnderIOCapabilities {
    public static final ItemCapability<ItemFilter, Void> ITEM_FILTER = ItemCapability.createVoid(Identifier.fromNamespaceAndPath("enderio", "item_filter"), ItemFilter.class);
}
