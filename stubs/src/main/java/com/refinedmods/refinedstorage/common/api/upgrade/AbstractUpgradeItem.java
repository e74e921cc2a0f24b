// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.common.api.upgrade;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

public abstract class AbstractUpgradeItem extends Item {
    /**
     * registry and helpText are dropped here; RS2 uses helpText for the item's help tooltip.
     */
    protected AbstractUpgradeItem(Item.Properties properties, UpgradeRegistry registry, Component helpText) {
        super(properties);
    }

    public abstract long getEnergyUsage();
}
