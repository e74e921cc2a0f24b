// Stand-in for the host (Refined Storage 2).
package com.refinedmods.refinedstorage.common.upgrade;

public enum UpgradeDestinations { WIRELESS_TRANSMITTER }
