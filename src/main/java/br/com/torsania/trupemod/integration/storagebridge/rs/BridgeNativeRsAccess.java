package br.com.torsania.trupemod.integration.storagebridge.rs;

import br.com.torsania.trupemod.integration.storagebridge.BridgeCraftContext;
import br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBlockEntity;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

/**
 * Inserts into the host's RS network as the bridge, marked as an RS-native insert so the bridge's
 * own AE-backed RS storage refuses it. Returns 0 without a network or for a non-positive amount.
 */
public final class BridgeNativeRsAccess {
    private BridgeNativeRsAccess() {
    }

    public static long insert(StorageBridgeBlockEntity host, ResourceKey resource, long amount, Action action) {
        StorageNetworkComponent storage = host.getRsStorageComponent();
        if (storage == null || amount <= 0L) {
            return 0L;
        }
        long inserted = BridgeCraftContext.runRsNativeInsert(
                () -> storage.insert(resource, amount, action, host.getBridgeActor()));
        if (inserted > 0L && action == Action.EXECUTE) {
            host.markSnapshotDirty();
        }
        return inserted;
    }
}
