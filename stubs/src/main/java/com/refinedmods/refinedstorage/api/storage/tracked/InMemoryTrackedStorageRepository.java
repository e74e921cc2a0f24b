// Stand-in for the host (Refined Storage 2).
package com.refinedmods.refinedstorage.api.storage.tracked;

public class InMemoryTrackedStorageRepository implements TrackedStorageRepository {
}
