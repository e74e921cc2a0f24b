// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.storage.tracked;

public class InMemoryTrackedStorageRepository implements TrackedStorageRepository {
}
