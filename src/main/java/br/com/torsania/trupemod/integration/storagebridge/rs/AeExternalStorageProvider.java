package br.com.torsania.trupemod.integration.storagebridge.rs;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;

import br.com.torsania.trupemod.integration.storagebridge.BridgeCraftContext;
import br.com.torsania.trupemod.integration.storagebridge.BridgeLoopGuard;
import br.com.torsania.trupemod.integration.storagebridge.BridgeSnapshotCache;
import br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBlockEntity;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.external.ExternalStorageProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Exposes the AE2 grid on the RS network, the mirror image of RsBackedMeStorage. It lists the
 * AE-native amounts (AE stock minus what AE sees of RS through the bridge), so nothing is counted
 * twice. Transfers run inside the AE_TO_RS loop guard; a refused entry moves nothing.
 */
public final class AeExternalStorageProvider implements ExternalStorageProvider {
    private final StorageBridgeBlockEntity host;

    /** The actor is RS's identity for this storage; AE does not track actors, so it is not kept. */
    public AeExternalStorageProvider(StorageBridgeBlockEntity host, Actor actor) {
        this.host = host;
    }

    @Override
    public Iterator<ResourceAmount> iterator() {
        List<ResourceAmount> amounts = new ArrayList<>();
        host.getAeNativeSnapshot().forEach((resource, amount) -> amounts.add(new ResourceAmount(resource, amount)));
        return amounts.iterator();
    }

    /** Refused while an RS-native insert runs, so what is meant for RS is not routed back into AE. */
    @Override
    public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
        return BridgeCraftContext.isRsNativeInsert() ? 0L : transfer(resource, amount, action, true);
    }

    @Override
    public long extract(ResourceKey resource, long amount, Action action, Actor actor) {
        return transfer(resource, amount, action, false);
    }

    private long transfer(ResourceKey resource, long amount, Action action, boolean insert) {
        IGrid grid = host.getAeGrid();
        AEKey key = BridgeSnapshotCache.toAeKey(resource, amount);
        if (amount <= 0L || grid == null || key == null || !BridgeLoopGuard.enter(BridgeLoopGuard.Direction.AE_TO_RS)) {
            return 0L;
        }
        try {
            MEStorage inventory = grid.getStorageService().getInventory();
            Actionable mode = action == Action.SIMULATE ? Actionable.SIMULATE : Actionable.MODULATE;
            long moved = insert
                    ? inventory.insert(key, amount, mode, host.getAeActionSource())
                    : inventory.extract(key, amount, mode, host.getAeActionSource());
            if (moved > 0L && action == Action.EXECUTE) {
                host.markSnapshotDirty();
            }
            return moved;
        } finally {
            BridgeLoopGuard.exit();
        }
    }
}
