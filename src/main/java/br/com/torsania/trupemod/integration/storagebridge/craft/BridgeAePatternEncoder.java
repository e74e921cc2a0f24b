/*
 * Turns an RS pattern into an AE processing pattern. It converts the layout to generic stacks,
 * encodes them into a pattern item, and decodes that item back for the given level. It returns
 * null rather than a partial pattern when the level or pattern is missing, an ingredient has no
 * convertible option, no output converts, or encoding yields an empty stack.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import br.com.torsania.trupemod.integration.storagebridge.BridgeSnapshotCache;

import com.refinedmods.refinedstorage.api.autocrafting.Ingredient;
import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

final class BridgeAePatternEncoder {
    private BridgeAePatternEncoder() {
    }

    @Nullable
    static IPatternDetails encode(@Nullable Level level, Pattern pattern) {
        if (level == null || pattern == null) {
            return null;
        }

        List<GenericStack> inputs = new ArrayList<>();
        for (Ingredient ingredient : pattern.layout().ingredients()) {
            // Ingredient amounts are raised to at least 1, and only the first input option that
            // converts to an AE key is kept, so the other alternatives are not carried over.
            long amount = Math.max(1L, ingredient.amount());
            GenericStack stack = null;
            for (ResourceKey resource : ingredient.inputs()) {
                AEKey key = BridgeSnapshotCache.toAeKey(resource, amount);
                if (key != null) {
                    stack = new GenericStack(key, amount);
                    break;
                }
            }
            if (stack == null) {
                return null;
            }
            inputs.add(stack);
        }

        List<GenericStack> outputs = new ArrayList<>();
        for (ResourceAmount output : pattern.layout().outputs()) {
            AEKey key = BridgeSnapshotCache.toAeKey(output.resource(), output.amount());
            // Unlike ingredients, outputs that cannot be converted or have a non-positive amount
            // are skipped rather than failing the encode.
            if (key == null || output.amount() <= 0L) {
                continue;
            }
            outputs.add(new GenericStack(key, output.amount()));
        }
        if (outputs.isEmpty()) {
            return null;
        }

        ItemStack encoded = PatternDetailsHelper.encodeProcessingPattern(inputs, outputs);
        if (encoded.isEmpty()) {
            return null;
        }
        return PatternDetailsHelper.decodePattern(encoded, level);
    }
}
