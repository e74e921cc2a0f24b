// Stand-in for the host (AE2).
package appeng.api.storage;

import appeng.api.networking.*;

public interface IStorageProvider extends IGridNodeService {
    void mountInventories(IStorageMounts storageMounts);

    /** The grid here asks its providers on every access, so there is nothing to refresh. */
    static void requestUpdate(IManagedGridNode node) {
    }
}
