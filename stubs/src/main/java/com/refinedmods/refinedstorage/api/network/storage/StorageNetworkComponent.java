// Stand-in for the host (Refined Storage 2): the network's storage; tasks listen to its inserts.
package com.refinedmods.refinedstorage.api.network.storage;

import com.refinedmods.refinedstorage.api.autocrafting.task.Task;
import com.refinedmods.refinedstorage.api.storage.Storage;

public interface StorageNetworkComponent extends Storage {
    void addListener(Task task);

    void removeListener(Task task);
}
