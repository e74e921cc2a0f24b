// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.common.api.wirelesstransmitter;

import com.refinedmods.refinedstorage.common.api.upgrade.UpgradeState;

public interface WirelessTransmitterRangeModifier {
    int modifyRange(UpgradeState upgradeState, int range);

    default int getPriority() { return 0; }
}
