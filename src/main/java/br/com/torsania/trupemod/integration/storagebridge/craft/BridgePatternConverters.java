/*
 * Builds the pattern lists that AE2 and Refined Storage each see of the other. AE craftables
 * become RS Pattern records under a UUID derived from the pattern, and the AE details are kept
 * under the same UUID. RS patterns are wrapped as RsPatternAdapter for AE. On each side the
 * bridge's own patterns are skipped: RsPatternAdapter instances on the AE side, and patterns of
 * the bridge provider on the RS side.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.AEKeyFilter;

import br.com.torsania.trupemod.integration.storagebridge.BridgeSnapshotCache;

import com.refinedmods.refinedstorage.api.autocrafting.Ingredient;
import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.PatternLayout;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;
import com.refinedmods.refinedstorage.api.network.autocrafting.PatternProvider;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Converte patterns entre AE2 e RS.
 *
 * <ul>
 *   <li>{@link #collectAePatternsForRs} — patterns AE2 expostos no RS (exceto os do proprio bridge)</li>
 *   <li>{@link #collectRsPatternsForAe} — patterns RS expostos no AE (via {@link RsPatternAdapter})</li>
 *   <li>{@link #fromAe} — IPatternDetails AE para record Pattern RS</li>
 * </ul>
 *
 * Este modulo nao executa crafts; apenas traducao de formato.
 */
final class BridgePatternConverters {
    private BridgePatternConverters() {
    }

    /**
     * Both maps share keys, so a mirrored RS pattern's id finds the AE details it came from.
     */
    record AePatternMirror(Map<UUID, Pattern> patterns, Map<UUID, IPatternDetails> sources) {
    }

    /**
     * The first pattern seen for a UUID wins. The result uses Map.copyOf, so it is unmodifiable
     * and does not keep insertion order.
     */
    static AePatternMirror collectAePatternsForRs(IGrid grid) {
        ICraftingService crafting = grid.getCraftingService();
        Map<UUID, Pattern> patterns = new LinkedHashMap<>();
        Map<UUID, IPatternDetails> sources = new LinkedHashMap<>();
        for (AEKey craftable : crafting.getCraftables(AEKeyFilter.none())) {
            for (IPatternDetails details : crafting.getCraftingFor(craftable)) {
                if (details instanceof RsPatternAdapter) {
                    continue;
                }
                Pattern converted = fromAe(details);
                if (converted != null) {
                    patterns.putIfAbsent(converted.id(), converted);
                    sources.putIfAbsent(converted.id(), details);
                }
            }
        }
        return new AePatternMirror(Map.copyOf(patterns), Map.copyOf(sources));
    }

    /**
     * Adapts each non-bridge pattern once, at its first output not already claimed by an earlier
     * pattern. Outputs are compared after normalize. A pattern whose outputs are all claimed is
     * skipped.
     */
    static List<RsPatternAdapter> collectRsPatternsForAe(
        @Nullable Level level,
        AutocraftingNetworkComponent autocrafting,
        PatternProvider bridgeProvider) {
        List<RsPatternAdapter> patterns = new ArrayList<>();
        Set<ResourceKey> seenOutputs = new HashSet<>();
        for (Pattern pattern : autocrafting.getPatterns()) {
            if (autocrafting.getProviderByPattern(pattern) == bridgeProvider) {
                continue;
            }
            for (ResourceAmount output : pattern.layout().outputs()) {
                // The output is marked as seen before the adapter is built, so it stays claimed
                // even if create returns null.
                if (!seenOutputs.add(BridgeResourceKeys.normalize(output.resource()))) {
                    continue;
                }
                RsPatternAdapter adapter = RsPatternAdapter.create(level, pattern);
                if (adapter != null) {
                    patterns.add(adapter);
                }
                break;
            }
        }
        return List.copyOf(patterns);
    }

    /**
     * Inputs with no RS-convertible option are dropped. Outputs keep only positive amounts, with
     * the primary output as a fallback. Returns null when no output converts, so callers must
     * check.
     */
    static Pattern fromAe(IPatternDetails details) {
        List<Ingredient> ingredients = new ArrayList<>();
        for (IPatternDetails.IInput input : details.getInputs()) {
            List<ResourceKey> options = new ArrayList<>();
            for (GenericStack possible : input.getPossibleInputs()) {
                ResourceKey resource = BridgeSnapshotCache.toResourceKey(possible.what());
                if (resource != null) {
                    options.add(resource);
                }
            }
            if (!options.isEmpty()) {
                ingredients.add(new Ingredient(input.getMultiplier(), List.copyOf(options)));
            }
        }

        List<ResourceAmount> outputs = new ArrayList<>();
        for (GenericStack output : details.getOutputs()) {
            ResourceKey resource = BridgeSnapshotCache.toResourceKey(output.what());
            if (resource != null && output.amount() > 0) {
                outputs.add(new ResourceAmount(resource, output.amount()));
            }
        }

        GenericStack primary = details.getPrimaryOutput();
        if (outputs.isEmpty() && primary != null) {
            ResourceKey resource = BridgeSnapshotCache.toResourceKey(primary.what());
            if (resource != null && primary.amount() > 0) {
                outputs.add(new ResourceAmount(resource, primary.amount()));
            }
        }

        if (outputs.isEmpty()) {
            return null;
        }

        return new Pattern(uuidForAePattern(details), PatternLayout.external(ingredients, outputs));
    }

    /**
     * The seed is "ae:" followed by the definition and one "|key=amount" part per output.
     * nameUUIDFromBytes gives a name-based (MD5) UUID, so equal string forms always map to the
     * same id.
     */
    static UUID uuidForAePattern(IPatternDetails details) {
        StringBuilder seed = new StringBuilder("ae:");
        seed.append(details.getDefinition());
        for (GenericStack output : details.getOutputs()) {
            seed.append('|').append(output.what()).append('=').append(output.amount());
        }
        return UUID.nameUUIDFromBytes(seed.toString().getBytes(StandardCharsets.UTF_8));
    }

}
