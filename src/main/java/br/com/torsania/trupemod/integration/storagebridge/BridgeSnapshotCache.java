/*
 * Computes, for one bridge, how much of each resource belongs natively to the RS network and to
 * the AE grid. refresh first reads what sits in the bridge's imported storage on the RS side,
 * subtracts that from the RS network totals to get rsNative, then subtracts rsNative from the AE
 * grid's cached inventory to get aeNative. markDirty only sets a flag; ensureFresh recomputes only
 * when the flag is set, and clear empties both maps and leaves them counted as fresh.
 * writeRsNativeTo hands rsNative to AE as keys. The two static converters map items and fluids
 * between AE keys and RS resources and return null for anything else.
 */
package br.com.torsania.trupemod.integration.storagebridge;

import appeng.api.networking.IGrid;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Storage;
import com.refinedmods.refinedstorage.common.support.resource.FluidResource;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Cached cross-grid inventory views. Values are "native" amounts (total minus amounts mirrored
 * from the other grid), maps are immutable-by-replacement snapshots.
 *
 * <p>Recomputed lazily after {@link #markDirty()} on the next read that needs a fresh view
 * ({@link #ensureFresh(StorageBridgeBlockEntity)}).
 */
public final class BridgeSnapshotCache {
    /**
     * Both maps start empty and dirty starts true, so the first ensureFresh computes them.
     */
    private Map<ResourceKey, Long> rsNative = Map.of();
    private Map<ResourceKey, Long> aeNative = Map.of();
    private boolean dirty = true;

    Map<ResourceKey, Long> rsNative() {
        return rsNative;
    }

    Map<ResourceKey, Long> aeNative() {
        return aeNative;
    }

    void markDirty() {
        dirty = true;
    }

    void clear() {
        rsNative = Map.of();
        aeNative = Map.of();
        // Leaving dirty false means reads keep getting the empty maps until markDirty is called
        // again.
        dirty = false;
    }

    void ensureFresh(StorageBridgeBlockEntity host) {
        if (dirty) {
            refresh(host);
        }
    }

    void refresh(StorageBridgeBlockEntity host) {
        if (!host.canBridgeStorage()) {
            clear();
            return;
        }
        // The order matters: rsNative needs the imported amounts, and aeNative is computed from
        // the new rsNative.
        Map<ResourceKey, Long> aeExportedOnRs = readBridgeCache(host);
        rsNative = computeRsNative(host, aeExportedOnRs);
        aeNative = computeAeNative(host, rsNative);
        dirty = false;
    }

    void writeRsNativeTo(StorageBridgeBlockEntity host, KeyCounter out) {
        ensureFresh(host);
        for (Map.Entry<ResourceKey, Long> entry : rsNative.entrySet()) {
            // Entries whose resource has no AE form are dropped; amounts are added onto whatever
            // out already holds.
            AEKey key = toAeKey(entry.getKey(), entry.getValue());
            if (key != null) {
                out.add(key, entry.getValue());
            }
        }
    }

    private static Map<ResourceKey, Long> readBridgeCache(StorageBridgeBlockEntity host) {
        Storage bridgeStorage = host.getBridgeImportedStorage();
        if (bridgeStorage == null) {
            // With no imported storage nothing is subtracted, so rsNative equals the RS network
            // totals.
            return Map.of();
        }
        Map<ResourceKey, Long> exported = new HashMap<>();
        for (ResourceAmount entry : bridgeStorage.getAll()) {
            // merge sums repeated entries for the same resource into one amount.
            exported.merge(entry.resource(), entry.amount(), Long::sum);
        }
        return exported;
    }

    /** RS total minus the amounts held in the bridge's imported storage. */
    private static Map<ResourceKey, Long> computeRsNative(
            StorageBridgeBlockEntity host,
            Map<ResourceKey, Long> aeExportedOnRs
    ) {
        StorageNetworkComponent storage = host.getRsStorageComponent();
        if (storage == null) {
            return Map.of();
        }
        Map<ResourceKey, Long> nativeRs = new HashMap<>();
        for (ResourceAmount entry : storage.getAll()) {
            // Example: RS holds 100 iron and the bridge storage holds 30, giving 70 native; if the
            // bridge holds 100 or more, the result is at most 0 and iron is left out.
            long amount = entry.amount() - aeExportedOnRs.getOrDefault(entry.resource(), 0L);
            if (amount > 0) {
                nativeRs.merge(entry.resource(), amount, Long::sum);
            }
        }
        return Collections.unmodifiableMap(nativeRs);
    }

    /** AE cached inventory minus RS native amounts. */
    private static Map<ResourceKey, Long> computeAeNative(
            StorageBridgeBlockEntity host,
            Map<ResourceKey, Long> rsNativeAmounts
    ) {
        IGrid grid = host.getAeGrid();
        if (grid == null) {
            return Map.of();
        }
        KeyCounter cached = grid.getStorageService().getCachedInventory();
        Map<ResourceKey, Long> nativeAe = new HashMap<>();
        for (Object2LongMap.Entry<AEKey> entry : cached) {
            // AE keys that are neither items nor non-empty fluids have no RS resource and are
            // skipped.
            ResourceKey resource = toResourceKey(entry.getKey());
            if (resource == null) {
                continue;
            }
            // Example: AE holds 120 of a resource whose rsNative is 70, giving 50 native; if AE
            // holds 50, the result is -20 and the resource is omitted.
            long amount = entry.getLongValue() - rsNativeAmounts.getOrDefault(resource, 0L);
            if (amount > 0) {
                nativeAe.merge(resource, amount, Long::sum);
            }
        }
        return Collections.unmodifiableMap(nativeAe);
    }

    public static ResourceKey toResourceKey(AEKey key) {
        if (key instanceof AEItemKey itemKey) {
            return ItemResource.ofItemStack(itemKey.toStack());
        }
        if (key instanceof AEFluidKey fluidKey) {
            // A one-unit stack is built only to read the fluid and its components; an empty fluid
            // yields null.
            var stack = fluidKey.toStack(1);
            if (stack.isEmpty() || stack.getFluid().isSame(Fluids.EMPTY)) {
                return null;
            }
            return new FluidResource(stack.getFluid(), stack.getComponentsPatch());
        }
        return null;
    }

    public static AEKey toAeKey(ResourceKey resource, long amount) {
        if (resource instanceof ItemResource itemResource) {
            // The count is capped by the resource's export limit before the int cast; the stack
            // only serves to build the key.
            ItemStack stack = itemResource.toItemStack(
                    (int) Math.min(amount, itemResource.getInterfaceExportLimit())
            );
            return AEItemKey.of(stack);
        }
        if (resource instanceof FluidResource fluidResource) {
            // The fluid key is built from a one-unit stack, so the amount argument plays no part
            // for fluids.
            return AEFluidKey.of(new FluidStack(fluidResource.fluid(), 1, fluidResource.components()));
        }
        return null;
    }
}
