// Stand-in for the host (RS2): access mode and priorities (every storage here takes both ways, in network order).
package com.refinedmods.refinedstorage.api.network.impl.storage;

import com.refinedmods.refinedstorage.api.storage.AccessMode;

public class StorageConfiguration {
    public void setAccessMode(AccessMode accessMode) {
    }

    public void setInsertPriority(int priority) {
    }

    public void setExtractPriority(int priority) {
    }
}
