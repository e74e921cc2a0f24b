/*
 * Presents the bridge's Refined Storage network to AE as an MEStorage. It turns AE keys into RS
 * resource keys and forwards insert and extract to the host's RS storage component under the
 * stored actor. insert, extract and getAvailableStacks each claim BridgeLoopGuard in the RS_TO_AE
 * direction and release it in a finally block. When the guard refuses, they report nothing moved
 * or listed. An executed move that changes anything marks the host's snapshot dirty, while
 * simulations leave it alone. Listing is handed entirely to the host.
 */
package br.com.torsania.trupemod.integration.storagebridge.ae;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import br.com.torsania.trupemod.integration.storagebridge.BridgeCraftContext;
import br.com.torsania.trupemod.integration.storagebridge.BridgeLoopGuard;
import br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBlockEntity;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.common.support.resource.FluidResource;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

public final class RsBackedMeStorage implements MEStorage {
    private static final Component DESCRIPTION = Component.translatable("block.trupemod.storage_bridge");

    private final StorageBridgeBlockEntity host;
    private final Actor actor;

    public RsBackedMeStorage(StorageBridgeBlockEntity host, Actor actor) {
        this.host = host;
        this.actor = actor;
    }

    @Override
    public Component getDescription() {
        return DESCRIPTION;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        MEStorage.checkPreconditions(what, amount, mode, source);
        // An amount that is still not positive after AE's precondition check returns 0 before the
        // guard is claimed, so no exit call is owed.
        if (amount <= 0L) {
            return 0L;
        }
        // A refusal means nothing was entered, so returning here without exit keeps the guard
        // balanced.
        if (!BridgeLoopGuard.enter(BridgeLoopGuard.Direction.RS_TO_AE)) {
            return 0L;
        }
        try {
            StorageNetworkComponent storage = host.getRsStorageComponent();
            if (storage == null) {
                return 0L;
            }
            ResourceKey resource = toResourceKey(what);
            if (resource == null) {
                return 0L;
            }
            // AE SIMULATE maps to RS SIMULATE, and MODULATE, the only other mode, maps to EXECUTE.
            Action action = mode == Actionable.SIMULATE ? Action.SIMULATE : Action.EXECUTE;
            long[] inserted = {0L};
            BridgeCraftContext.runRsNativeInsert(() -> {
                inserted[0] = storage.insert(resource, amount, action, actor);
            });
            // Only a real, non-zero insert changes the RS contents, so simulations and zero
            // results leave the snapshot as it is.
            if (inserted[0] > 0L && action == Action.EXECUTE) {
                host.markSnapshotDirty();
            }
            return inserted[0];
        } finally {
            BridgeLoopGuard.exit();
        }
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        MEStorage.checkPreconditions(what, amount, mode, source);
        // Same order as insert, folded into one test: the amount check runs first, so enter is
        // never called for a zero amount and no exit is owed.
        if (amount <= 0L || !BridgeLoopGuard.enter(BridgeLoopGuard.Direction.RS_TO_AE)) {
            return 0L;
        }
        try {
            StorageNetworkComponent storage = host.getRsStorageComponent();
            if (storage == null) {
                return 0L;
            }
            ResourceKey resource = toResourceKey(what);
            if (resource == null) {
                return 0L;
            }
            Action action = mode == Actionable.SIMULATE ? Action.SIMULATE : Action.EXECUTE;
            long[] extracted = {0L};
            BridgeCraftContext.runRsNativeInsert(() -> {
                extracted[0] = storage.extract(resource, amount, action, actor);
            });
            if (extracted[0] > 0L && action == Action.EXECUTE) {
                host.markSnapshotDirty();
            }
            return extracted[0];
        } finally {
            BridgeLoopGuard.exit();
        }
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        // There is no amount to check here, so the guard is the only gate; a refused entry leaves
        // out untouched.
        if (!BridgeLoopGuard.enter(BridgeLoopGuard.Direction.RS_TO_AE)) {
            return;
        }
        try {
            host.writeRsNativeStacksTo(out);
        } finally {
            BridgeLoopGuard.exit();
        }
    }

    /**
     * Items map to an ItemResource built from the key's stack. Fluids map to a FluidResource built
     * from a one-unit stack, whose amount is discarded. Any other key type, or an empty fluid,
     * gives null, which insert and extract treat as 0 moved.
     */
    private static ResourceKey toResourceKey(AEKey key) {
        if (key instanceof AEItemKey item) {
            return ItemResource.ofItemStack(item.toStack());
        }
        if (key instanceof AEFluidKey fluid) {
            FluidStack stack = fluid.toStack(1);
            if (stack.isEmpty() || stack.getFluid().isSame(Fluids.EMPTY)) {
                return null;
            }
            return new FluidResource(stack.getFluid(), stack.getComponentsPatch());
        }
        return null;
    }
}
