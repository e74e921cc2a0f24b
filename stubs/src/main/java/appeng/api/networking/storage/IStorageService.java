// Stand-in for the host (AE2).
package appeng.api.networking.storage;

import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public interface IStorageService {
    MEStorage getInventory();

    /** As counted at the end of the last tick. */
    KeyCounter getCachedInventory();
}
