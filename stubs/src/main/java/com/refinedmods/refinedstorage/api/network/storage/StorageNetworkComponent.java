// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.network.storage;

import com.refinedmods.refinedstorage.api.storage.Storage;

public interface StorageNetworkComponent extends Storage {
}
