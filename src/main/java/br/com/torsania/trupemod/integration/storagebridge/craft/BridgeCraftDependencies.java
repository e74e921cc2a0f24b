/*
 * Static helpers that inspect the AE side for the craft code. They tell whether a key can only be
 * made through bridge RS patterns, how much of a key AE storage holds, and which short ingredients
 * of a pattern are RS-only. findMissingRsOnlyInputs builds a KeyCounter of shortfalls;
 * ensureRsCrafts turns it into RS crafts, and prerequisitesMet later checks it against stock. The
 * remaining two methods forward to the task guard and the request watcher.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import br.com.torsania.trupemod.integration.storagebridge.BridgeSnapshotCache;
import br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBlockEntity;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

/**
 * Verifica ingredientes RS-only contra o inventario da rede AE e dispara
 * crafts RS auxiliares quando necessario.
 */
final class BridgeCraftDependencies {

    private BridgeCraftDependencies() {
    }

    /**
     * True only when the AE crafting service lists at least one adapter pattern for the key and no
     * other pattern; false with no grid or no patterns.
     */
    static boolean isRsOnlyCraftable(StorageBridgeBlockEntity host, AEKey key) {
        IGrid grid = host.getAeGrid();
        if (grid == null) {
            return false;
        }
        boolean hasRsBridge = false;
        boolean hasAeNative = false;
        ICraftingService crafting = grid.getCraftingService();
        for (IPatternDetails details : crafting.getCraftingFor(key)) {
            if (details instanceof RsPatternAdapter) {
                hasRsBridge = true;
            } else {
                hasAeNative = true;
            }
        }
        return hasRsBridge && !hasAeNative;
    }

    static boolean isCraftedNativelyOnAe(StorageBridgeBlockEntity host, ResourceKey output) {
        return BridgeRsTaskGuard.isCraftedNativelyOnAe(host, output);
    }

    static long countAvailable(StorageBridgeBlockEntity host, AEKey key) {
        IGrid grid = host.getAeGrid();
        if (grid == null) {
            return 0;
        }
        KeyCounter available = new KeyCounter();
        // Each call fills a fresh counter with the whole AE inventory and reads one key; a key
        // that is absent reads 0.
        grid.getStorageService().getInventory().getAvailableStacks(available);
        return available.get(key);
    }

    static KeyCounter findMissingRsOnlyInputs(StorageBridgeBlockEntity host, IPatternDetails pattern, long batches) {
        KeyCounter missing = new KeyCounter();
        if (batches <= 0) {
            return missing;
        }
        for (IPatternDetails.IInput input : pattern.getInputs()) {
            // The multiplier counts as at least 1: multiplier 2 over 3 batches needs 6.
            long required = Math.max(1, input.getMultiplier()) * batches;
            long bestAvailable = 0;
            AEKey rsOnlyOption = null;
            for (GenericStack option : input.getPossibleInputs()) {
                AEKey key = option.what();
                long available = countAvailable(host, key);
                // Only the single best-stocked option counts, not the sum over options, and the
                // first RS-only option found is the one that gets crafted.
                bestAvailable = Math.max(bestAvailable, available);
                if (rsOnlyOption == null && isRsOnlyCraftable(host, key)) {
                    rsOnlyOption = key;
                }
            }
            // Example: needs 6, the best option holds 4, and an RS-only option exists, so 2 of
            // that option are recorded. A short input with no RS-only option is not listed.
            if (bestAvailable < required && rsOnlyOption != null) {
                missing.add(rsOnlyOption, required - bestAvailable);
            }
        }
        return missing;
    }

    static boolean ensureRsCraft(StorageBridgeBlockEntity host, AEKey key, long amount) {
        // A zero or negative amount counts as already satisfied.
        if (amount <= 0) {
            return true;
        }
        ResourceKey output = BridgeSnapshotCache.toResourceKey(key);
        // A key with no RS resource form cannot be crafted on RS, so it counts as a failure.
        if (output == null) {
            return false;
        }
        return BridgeRsCraftLauncher.launchForResource(host, output, amount);
    }

    static boolean ensureRsCrafts(StorageBridgeBlockEntity host, KeyCounter missing) {
        if (missing.isEmpty()) {
            return true;
        }
        // Every entry is tried even after an earlier failure; the result is true only if every
        // launch started.
        boolean started = true;
        for (Object2LongMap.Entry<AEKey> entry : missing) {
            if (!ensureRsCraft(host, entry.getKey(), entry.getLongValue())) {
                started = false;
            }
        }
        return started;
    }

    static boolean prerequisitesMet(StorageBridgeBlockEntity host, KeyCounter missing) {
        // True when stock covers every entry, and always true for an empty counter.
        for (Object2LongMap.Entry<AEKey> entry : missing) {
            if (countAvailable(host, entry.getKey()) < entry.getLongValue()) {
                return false;
            }
        }
        return true;
    }

    static boolean aeAlreadyRequesting(StorageBridgeBlockEntity host, AEKey outputKey) {
        return BridgeAeRequestWatcher.aeAlreadyRequesting(host, outputKey);
    }
}
