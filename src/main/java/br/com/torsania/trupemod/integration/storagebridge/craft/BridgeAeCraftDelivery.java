/*
 * Pushes crafted outputs and ingredients from the AE grid into the crafting CPUs of an AE crafting
 * service. Each delivery pulls the key out of the grid's storage service, topping up through
 * BridgeNativeAeAccess. It then offers the key to the CPUs through the reflective insertIntoCpus
 * and puts back whatever they did not take. The two bulk helpers call deliverCraftOutputToCpu once
 * per entry and return false at the first entry that falls short, leaving earlier entries
 * delivered. Simulation only reads the inventory and asks the CPUs in SIMULATE mode.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import br.com.torsania.trupemod.integration.storagebridge.BridgeSnapshotCache;
import br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBlockEntity;
import br.com.torsania.trupemod.integration.storagebridge.ae.BridgeNativeAeAccess;

import com.refinedmods.refinedstorage.api.resource.ResourceAmount;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.lang.reflect.Method;
import java.util.Collection;

final class BridgeAeCraftDelivery {
    private BridgeAeCraftDelivery() {
    }

    static boolean canAcceptInCpu(ICraftingService crafting, AEKey key, long amount) {
        // True only when the CPUs would take the whole amount; if no insertIntoCpus method is
        // found, the result is 0 and so this is false.
        return simulateCpuAccept(crafting, key, amount) >= amount;
    }

    static long simulateCpuAccept(ICraftingService crafting, AEKey key, long amount) {
        return insertIntoCpus(crafting, key, amount, Actionable.SIMULATE);
    }

    static long deliverCraftOutputToCpu(
            StorageBridgeBlockEntity host,
            ICraftingService crafting,
            IGrid grid,
            AEKey key,
            long amount,
            Actionable mode,
            IActionSource source) {
        if (crafting == null || key == null || amount <= 0L || host == null) {
            return 0L;
        }
        // Simulation extracts nothing and offers the CPUs at most what the grid lists: with amount
        // 10 and 6 listed, the CPUs are offered 6, and their answer is returned capped at 10.
        if (mode == Actionable.SIMULATE) {
            long available = countAvailable(host, grid, key);
            long accepted = insertIntoCpus(crafting, key, Math.min(amount, available), Actionable.SIMULATE);
            return Math.min(amount, accepted);
        }

        // Execution loops because one extraction may return less than asked. Each pass extracts up
        // to remaining and inserts it, and only the inserted units count toward total and reduce
        // remaining.
        long remaining = amount;
        long total = 0L;
        while (remaining > 0L) {
            long extracted = extractFromCraftingStorage(host, grid, key, remaining, source);
            if (extracted <= 0L) {
                break;
            }
            long inserted = insertIntoCpus(crafting, key, extracted, Actionable.MODULATE);
            // When the CPUs take nothing, the whole extracted amount goes back to storage and a
            // fresh simulation is logged. The loop then stops, since the next pass would only
            // extract the same units again.
            if (inserted <= 0L) {
                returnCraftingStorage(host, grid, key, extracted, source);
                long sim = simulateCpuAccept(crafting, key, extracted);
                BridgeCraftLog.aeToRsWarnRateLimited(host, "cpuInsert",
                        "extraiu " + extracted + "x " + BridgeCraftLog.describe(key)
                                + " mas insertIntoCpus=0 (simulate=" + sim + ")", 40);
                break;
            }
            total += inserted;
            remaining -= inserted;
            // On partial acceptance the surplus goes back and the loop tries again for what
            // remains: with remaining 10, extracted 10 and inserted 7, 3 are returned and
            // remaining becomes 3.
            if (inserted < extracted) {
                returnCraftingStorage(host, grid, key, extracted - inserted, source);
            }
            if (total > 0L) {
                BridgeCraftLog.aeToRs(host, "cpuInsert",
                        "insertIntoCpus OK: " + BridgeCraftLog.describe(key) + " +" + inserted);
            }
        }
        return total;
    }

    /**
     * Reads only the grid's listed inventory, so the host is not consulted, and a null grid counts
     * as 0 available.
     */
    private static long countAvailable(StorageBridgeBlockEntity host, IGrid grid, AEKey key) {
        long total = 0L;
        if (grid != null) {
            KeyCounter counter = new KeyCounter();
            grid.getStorageService().getInventory().getAvailableStacks(counter);
            total += counter.get(key);
        }
        return total;
    }

    private static long extractFromCraftingStorage(
            StorageBridgeBlockEntity host,
            IGrid grid,
            AEKey key,
            long amount,
            IActionSource source) {
        long total = 0L;
        // Grid storage is tried first, but only when both the grid and the source exist. Any
        // shortfall is then requested from BridgeNativeAeAccess, which uses the host's own grid
        // and action source.
        if (grid != null && source != null) {
            total = grid.getStorageService().getInventory().extract(key, amount, Actionable.MODULATE, source);
        }
        if (total < amount) {
            total += BridgeNativeAeAccess.extract(host, key, amount - total, Actionable.MODULATE);
        }
        return total;
    }

    private static void returnCraftingStorage(
            StorageBridgeBlockEntity host,
            IGrid grid,
            AEKey key,
            long amount,
            IActionSource source) {
        if (amount <= 0L) {
            return;
        }
        // Returns go the opposite way: native access first, then the passed grid for whatever
        // native access would not take.
        long restored = BridgeNativeAeAccess.insert(host, key, amount, Actionable.MODULATE);
        if (restored < amount && grid != null && source != null) {
            grid.getStorageService().getInventory().insert(key, amount - restored, Actionable.MODULATE, source);
        }
    }

    static boolean deliverIngredientsToCpu(
            StorageBridgeBlockEntity host,
            ICraftingService crafting,
            IGrid grid,
            Collection<ResourceAmount> ingredients,
            Actionable mode,
            IActionSource source) {
        // An empty ingredient list counts as a failure, not as trivially delivered.
        if (crafting == null || ingredients.isEmpty()) {
            return false;
        }
        for (ResourceAmount resource : ingredients) {
            AEKey key = BridgeSnapshotCache.toAeKey(resource.resource(), resource.amount());
            // A resource that cannot be converted, or a non-positive amount, aborts the whole
            // delivery.
            if (key == null || resource.amount() <= 0L) {
                return false;
            }
            long inserted = deliverCraftOutputToCpu(host, crafting, grid, key, resource.amount(), mode, source);
            if (inserted < resource.amount()) {
                return false;
            }
        }
        return true;
    }

    static boolean deliverKeyCounterToCpu(
            StorageBridgeBlockEntity host,
            ICraftingService crafting,
            IGrid grid,
            KeyCounter stacks,
            Actionable mode,
            IActionSource source) {
        if (crafting == null || stacks.isEmpty()) {
            return false;
        }
        for (Object2LongMap.Entry<AEKey> entry : stacks) {
            long inserted = deliverCraftOutputToCpu(host, crafting, grid, entry.getKey(), entry.getLongValue(), mode, source);
            if (inserted < entry.getLongValue()) {
                return false;
            }
        }
        return true;
    }

    // insertIntoCpus is not part of the public API, so it is looked up reflectively up the class hierarchy.
    private static long insertIntoCpus(ICraftingService crafting, AEKey key, long amount, Actionable mode) {
        // Any ReflectiveOperationException, including a failed invoke, moves the search on to the
        // parent class. If the chain runs out, the result is 0, which every caller reads as
        // nothing accepted.
        if (crafting == null || key == null || amount <= 0L) {
            return 0L;
        }
        Class<?> owner = crafting.getClass();
        while (owner != null) {
            try {
                Method method = owner.getDeclaredMethod("insertIntoCpus", AEKey.class, long.class, Actionable.class);
                method.setAccessible(true);
                return (Long) method.invoke(crafting, key, amount, mode);
            } catch (ReflectiveOperationException ignored) {
                owner = owner.getSuperclass();
            }
        }
        return 0L;
    }
}
