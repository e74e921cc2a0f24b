// Stand-in for the host (Refined Storage 2): the upgrades a block holds.
package com.refinedmods.refinedstorage.common.api.upgrade;

public interface UpgradeState {
    boolean has(AbstractUpgradeItem upgradeItem);
}
