/*
 * Builds AE crafting plans for bridge patterns and turns RS ingredient lists into AE key counters.
 * create looks up AE's CraftingPlan class by name and calls its public constructor. It passes the
 * pattern's primary output key at the requested amount, an estimated byte size, the used items,
 * two empty counters and a single pattern-to-batches entry. A reflection failure is rethrown as
 * IllegalStateException.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import br.com.torsania.trupemod.integration.storagebridge.BridgeSnapshotCache;

import com.refinedmods.refinedstorage.api.resource.ResourceAmount;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Map;

final class BridgeAeCraftPlanBuilder {
    private BridgeAeCraftPlanBuilder() {
    }

    static ICraftingPlan create(IPatternDetails pattern, long outputAmount, long batches, KeyCounter usedItems) {
        GenericStack primary = pattern.getPrimaryOutput();
        if (primary == null) {
            throw new IllegalArgumentException("Pattern has no primary output.");
        }
        // The plan's output amount comes from outputAmount, not from the pattern's own output
        // size.
        GenericStack finalOutput = new GenericStack(primary.what(), outputAmount);
        try {
            Class<?> planClass = Class.forName("appeng.crafting.CraftingPlan");
            Constructor<?> ctor = planClass.getConstructor(
                    GenericStack.class,
                    long.class,
                    boolean.class,
                    boolean.class,
                    KeyCounter.class,
                    KeyCounter.class,
                    KeyCounter.class,
                    Map.class);
            return (ICraftingPlan) ctor.newInstance(
                    finalOutput,
                    estimateBytes(usedItems, finalOutput),
                    false,
                    false,
                    usedItems,
                    new KeyCounter(),
                    new KeyCounter(),
                    Map.of(pattern, batches));
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Failed to build AE crafting plan.", ex);
        }
    }

    /**
     * Resources that cannot be converted and non-positive amounts are dropped, so the counter may
     * come back empty, and repeated keys add up.
     */
    static KeyCounter toUsedItems(Collection<ResourceAmount> ingredients) {
        KeyCounter counter = new KeyCounter();
        for (ResourceAmount ingredient : ingredients) {
            AEKey key = BridgeSnapshotCache.toAeKey(ingredient.resource(), ingredient.amount());
            if (key != null && ingredient.amount() > 0L) {
                counter.add(key, ingredient.amount());
            }
        }
        return counter;
    }

    private static long estimateBytes(KeyCounter usedItems, GenericStack output) {
        long total = 0L;
        for (Object2LongMap.Entry<AEKey> entry : usedItems) {
            total += stackBytes(entry.getKey(), entry.getLongValue());
        }
        if (output != null) {
            total += stackBytes(output.what(), output.amount());
        }
        // The estimate is never below 8, even for an empty plan.
        return Math.max(8L, total);
    }

    private static long stackBytes(AEKey key, long amount) {
        // Bytes per stack round up, with a floor of 1: 100 units at 8 per byte give (100+7)/8 =
        // 13, and 0 units still cost 1.
        int amountPerByte = Math.max(1, key.getType().getAmountPerByte());
        return Math.max(1L, (amount + amountPerByte - 1L) / amountPerByte);
    }
}
