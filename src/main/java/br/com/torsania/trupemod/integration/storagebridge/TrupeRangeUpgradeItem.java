/*
 * Defines the Refined Storage range upgrade item: stacks of one, entered in the RS upgrade
 * registry with a translated help text, and adding no energy usage when installed.
 */
package br.com.torsania.trupemod.integration.storagebridge;

import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.common.api.upgrade.AbstractUpgradeItem;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

public class TrupeRangeUpgradeItem extends AbstractUpgradeItem {

    public TrupeRangeUpgradeItem(Item.Properties properties) {
        super(
                properties.stacksTo(1),
                RefinedStorageApi.INSTANCE.getUpgradeRegistry(),
                Component.translatable("item.trupemod.trupe_range_upgrade.help"));
    }

    @Override
    public long getEnergyUsage() {
        return 0;
    }
}
