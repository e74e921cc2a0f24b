// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.storage.tracked;

public interface TrackedStorageRepository {
}
