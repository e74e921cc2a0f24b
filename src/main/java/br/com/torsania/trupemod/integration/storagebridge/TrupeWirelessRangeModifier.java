/*
 * Plugs a range rule into Refined Storage wireless transmitters: when the upgrade state holds the
 * upgrade returned by TrupeRsUpgradeBootstrap, the range becomes Integer.MAX_VALUE, and otherwise
 * the incoming range is returned unchanged.
 */
package br.com.torsania.trupemod.integration.storagebridge;

import com.refinedmods.refinedstorage.common.api.upgrade.AbstractUpgradeItem;
import com.refinedmods.refinedstorage.common.api.upgrade.UpgradeState;
import com.refinedmods.refinedstorage.common.api.wirelesstransmitter.WirelessTransmitterRangeModifier;

public class TrupeWirelessRangeModifier implements WirelessTransmitterRangeModifier {
    @Override
    public int getPriority() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int modifyRange(UpgradeState state, int range) {
        if (state.has((AbstractUpgradeItem) TrupeRsUpgradeBootstrap.getTrupeRangeUpgrade())) {
            return Integer.MAX_VALUE;
        }
        return range;
    }
}
