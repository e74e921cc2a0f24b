// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.common.api.upgrade;

public interface UpgradeState {
    boolean has(AbstractUpgradeItem upgradeItem);
}
