// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.common.api;

import com.refinedmods.refinedstorage.api.network.impl.node.AbstractNetworkNode;
import com.refinedmods.refinedstorage.common.api.support.network.InWorldNetworkNodeContainer;
import com.refinedmods.refinedstorage.common.api.upgrade.UpgradeRegistry;
import com.refinedmods.refinedstorage.common.api.wirelesstransmitter.WirelessTransmitterRangeModifier;
import java.util.*;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class RefinedStorageApi {
    public static final RefinedStorageApi INSTANCE = new RefinedStorageApi();
    private final UpgradeRegistry upgradeRegistry = new UpgradeRegistry();
    private final List<WirelessTransmitterRangeModifier> rangeModifiers = new ArrayList<>();

    public InWorldNetworkNodeContainer.Builder createNetworkNodeContainer(BlockEntity blockEntity, AbstractNetworkNode node) {
        return new InWorldNetworkNodeContainer.Builder(node);
    }

    public UpgradeRegistry getUpgradeRegistry() { return upgradeRegistry; }

    public void addWirelessTransmitterRangeModifier(WirelessTransmitterRangeModifier modifier) { rangeModifiers.add(modifier); }

    /** All modifiers, applied from the lowest priority to the highest. */
    public WirelessTransmitterRangeModifier getWirelessTransmitterRangeModifier() {
        return (state, range) -> {
            for (WirelessTransmitterRangeModifier m : rangeModifiers.stream()
                    .sorted(Comparator.comparingInt(WirelessTransmitterRangeModifier::getPriority)).toList()) {
                range = m.modifyRange(state, range);
            }
            return range;
        };
    }
}
