// Stand-in for the host (Refined Storage 2): a storage's priorities.
package com.refinedmods.refinedstorage.api.network.impl.storage;

import com.refinedmods.refinedstorage.api.storage.AccessMode;

public class StorageConfiguration {
    private int insertPriority;
    private int extractPriority;

    /** Only INSERT_EXTRACT exists here. */
    public void setAccessMode(AccessMode accessMode) {
    }

    public void setInsertPriority(int priority) { insertPriority = priority; }
    public void setExtractPriority(int priority) { extractPriority = priority; }

    public int getPriority(boolean insert) { return insert ? insertPriority : extractPriority; }
}
