/*
 * Moves items or fluids directly into or out of the AE grid inventory that the bridge block entity
 * is attached to, and tags each call with the host's AE action source. Both operations find that
 * inventory through getInventory. Both return 0 when the host has no grid or the amount is not
 * positive. Otherwise the storage call runs inside BridgeCraftContext.runAeNativeInsert.
 */
package br.com.torsania.trupemod.integration.storagebridge.ae;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;

import br.com.torsania.trupemod.integration.storagebridge.BridgeCraftContext;
import br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBlockEntity;

public final class BridgeNativeAeAccess {
    private BridgeNativeAeAccess() {
    }

    public static long insert(StorageBridgeBlockEntity host, AEKey key, long amount, Actionable actionable) {
        MEStorage storage = getInventory(host);
        if (storage == null || amount <= 0L) {
            return 0L;
        }
        // The one-element array lets the lambda pass its result back out, because captured locals
        // must be effectively final.
        long[] inserted = {0L};
        BridgeCraftContext.runAeNativeInsert(() -> {
            inserted[0] = storage.insert(key, amount, actionable, host.getAeActionSource());
        });
        return inserted[0];
    }

    public static long extract(StorageBridgeBlockEntity host, AEKey key, long amount, Actionable actionable) {
        MEStorage storage = getInventory(host);
        if (storage == null || amount <= 0L) {
            return 0L;
        }
        long[] extracted = {0L};
        BridgeCraftContext.runAeNativeInsert(() -> {
            extracted[0] = storage.extract(key, amount, actionable, host.getAeActionSource());
        });
        return extracted[0];
    }

    private static MEStorage getInventory(StorageBridgeBlockEntity host) {
        IGrid grid = host.getAeGrid();
        if (grid == null) {
            return null;
        }
        return grid.getStorageService().getInventory();
    }
}
