// Stand-in for the host (RS2): a wireless transmitter: its upgrades and its range.
package com.refinedmods.refinedstorage.common.networking;

import com.refinedmods.refinedstorage.api.network.impl.node.SimpleNetworkNode;
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.common.api.upgrade.*;
import com.refinedmods.refinedstorage.common.support.network.AbstractBaseNetworkNodeContainerBlockEntity;
import com.refinedmods.refinedstorage.common.upgrade.UpgradeDestinations;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class WirelessTransmitterBlockEntity extends AbstractBaseNetworkNodeContainerBlockEntity<SimpleNetworkNode> implements UpgradeState {
    /** Default: the range without upgrades, in blocks. */
    private static final int BASE_RANGE = 16;
    private final List<ItemStack> upgrades = new ArrayList<>();

    public WirelessTransmitterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, new SimpleNetworkNode(8));
    }

    public List<ItemStack> getUpgrades() { return upgrades; }

    @Override
    public boolean has(AbstractUpgradeItem upgradeItem) { return upgrades.stream().anyMatch(s -> s.getItem() == upgradeItem); }

    public int getRange() { return RefinedStorageApi.INSTANCE.getWirelessTransmitterRangeModifier().modifyRange(this, BASE_RANGE); }

    /** Host: installs an upgrade the registry allows here, up to its maximum. */
    public boolean addUpgrade(ItemStack stack) {
        int max = RefinedStorageApi.INSTANCE.getUpgradeRegistry().getMaxAmount(UpgradeDestinations.WIRELESS_TRANSMITTER, stack.getItem());
        return upgrades.stream().filter(s -> s.getItem() == stack.getItem()).count() < max && upgrades.add(stack);
    }
}
