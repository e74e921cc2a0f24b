// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.common.upgrade;

public enum UpgradeDestinations { WIRELESS_TRANSMITTER }
