// Stand-in for the host (AE2).
package appeng.api.storage;

import appeng.api.networking.*;

public interface IStorageProvider extends IGridNodeService {
    void mountInventories(IStorageMounts storageMounts);

    /** Mounts are read on every access here. */
    static void requestUpdate(IManagedGridNode node) {
    }
}
