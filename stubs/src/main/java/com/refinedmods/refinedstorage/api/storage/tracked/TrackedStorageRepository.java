// Stand-in for the host (Refined Storage 2): where "last changed by" data would go (not shown here).
package com.refinedmods.refinedstorage.api.storage.tracked;

public interface TrackedStorageRepository {
}
