/*
 * Turns AE crafting requests into Refined Storage autocrafting tasks. Before an RS task is
 * launched for a pattern output, the missing ingredients are moved into RS storage from the AE
 * CPU's input holder and from AE storage. RS sub-crafts are then started for whatever is still
 * short, and the main task is launched only once RS reports that the full amount can be fulfilled.
 * Ingredient choice, stock counting and AE-to-RS transfer are shared helpers used by every entry
 * point. Blocked crafts are marked as failed on the host's cross-craft dispatcher, which is
 * consulted through canRetryRsLaunch before adapter launches and sub-crafts. Shortages are logged
 * through the rate-limited warning channel.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import br.com.torsania.trupemod.integration.storagebridge.BridgeSnapshotCache;
import br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBlockEntity;
import br.com.torsania.trupemod.integration.storagebridge.ae.BridgeNativeAeAccess;
import br.com.torsania.trupemod.integration.storagebridge.rs.BridgeNativeRsAccess;

import com.refinedmods.refinedstorage.api.autocrafting.Ingredient;
import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Lança tasks RS a partir de padrões AE.
 */
final class BridgeRsCraftLauncher {

    private BridgeRsCraftLauncher() {
    }

    /**
     * Tries each RS pattern for the normalized output, skipping any pattern whose provider is the
     * bridge's own pattern node. For every other pattern it prepares ingredients for the derived
     * batch count and launches as soon as RS can fulfill the whole requested amount. Returns true
     * only when some launchTask call succeeds. A null output, an amount of 0 or less, or a missing
     * RS autocrafting component returns false at once.
     */
    static boolean launchForResource(StorageBridgeBlockEntity host, ResourceKey output, long amount) {
        if (output == null || amount <= 0L) {
            return false;
        }
        AutocraftingNetworkComponent autocrafting = host.getRsAutocrafting();
        if (autocrafting == null) {
            return false;
        }
        ResourceKey key = BridgeResourceKeys.normalize(output);
        for (Pattern pattern : autocrafting.getPatternsByOutput(key)) {
            if (host.getPatternNetworkNode() == autocrafting.getProviderByPattern(pattern)) {
                continue;
            }
            // Integer division rounds the batch count down, with a floor of one. For example,
            // amount 10 with an output of 4 per batch gives 2 batches, and amount 3 gives 0, which
            // is raised to 1.
            long patternBatches = Math.max(1L, amount / Math.max(1L, primaryOutputAmount(pattern)));
            prepareIngredients(host, pattern, patternBatches);
            // The check is made against the requested output and amount, not against this pattern
            // alone. When it fails, this pattern's shortage is logged and the next pattern is
            // tried. Ingredients already moved into RS stay there.
            if (!BridgeRsAutocrafting.canFulfill(host, output, amount)) {
                logIngredientShortage(host, pattern, patternBatches);
                continue;
            }
            if (BridgeRsAutocrafting.launchTask(host, output, amount)) {
                return true;
            }
        }
        // This point is reached when no eligible pattern exists or no launch succeeded. The key is
        // marked failed on the dispatcher, and a rate-limited warning is logged.
        if (!BridgeRsAutocrafting.canFulfill(host, output, amount)) {
            host.getCrossCraftDispatcher().markRsLaunchFailed(key);
            BridgeCraftLog.aeToRsWarnRateLimited(host, "rsTask",
                    "craft bloqueado: RS sem recursos para " + BridgeCraftLog.describe(output) + " x" + amount, 40);
            return false;
        }
        // Falls back to a direct launch whenever RS reports that it can fulfill the request, for
        // example when it already holds enough stock.
        return BridgeRsAutocrafting.launchTask(host, output, amount);
    }

    /**
     * Verifica se o padrão pode ser atendido e, em caso positivo, prepara insumos e lança a task RS.
     */
    static boolean tryLaunchFromAdapter(StorageBridgeBlockEntity host, RsPatternAdapter adapter,
                                        long batches, @Nullable KeyCounter[] inputHolder) {
        Pattern rsPattern = adapter.rsPattern();
        ResourceKey output = BridgeResourceKeys.fromPatternOutput(adapter.getPrimaryOutputResource());
        if (output == null || batches <= 0L) {
            return false;
        }
        ResourceKey key = BridgeResourceKeys.normalize(output);
        // Skips the launch while the dispatcher refuses a retry for this key, for example after
        // markCraftBlocked recorded a failure for it.
        if (!host.getCrossCraftDispatcher().canRetryRsLaunch(key)) {
            return false;
        }
        // The amount is the primary output per batch times the batch count: 4 per batch with 3
        // batches asks RS for 12. A product of 0 or less becomes 1.
        long amount = Math.max(1L, adapter.getPrimaryOutputAmount() * batches);
        // The probe moves no items, so a blocked craft is recorded before anything leaves the AE
        // CPU or AE storage.
        if (!probePatternFulfillment(host, adapter, batches, inputHolder)) {
            markCraftBlocked(host, key, rsPattern, batches, amount);
            return false;
        }
        return launchFromAdapter(host, adapter, batches, inputHolder);
    }

    /**
     * Deposita na RS os insumos do CPU AE, prepara sub-receitas e lança para o output real do padrão.
     */
    static boolean launchFromAdapter(StorageBridgeBlockEntity host, RsPatternAdapter adapter,
                                     long batches, KeyCounter[] inputHolder) {
        Pattern rsPattern = adapter.rsPattern();
        ResourceKey output = BridgeResourceKeys.fromPatternOutput(adapter.getPrimaryOutputResource());
        if (output == null || batches <= 0L) {
            return false;
        }
        long amount = Math.max(1L, adapter.getPrimaryOutputAmount() * batches);
        // The CPU's inputs are deposited first, so prepareIngredients sees them as RS stock when
        // it computes deficits. A failed deposit returns false without marking the key blocked.
        // Whatever was already inserted stays in RS.
        if (!depositInputHolderToRs(host, inputHolder)) {
            BridgeCraftLog.aeToRsWarn(host, "depositInputs",
                    "falhou ao depositar ingredientes do CPU AE para RS: "
                            + BridgeCraftLog.describe(output) + " x" + amount);
            return false;
        }
        prepareIngredients(host, rsPattern, batches);
        if (!BridgeRsAutocrafting.canFulfill(host, output, amount)) {
            markCraftBlocked(host, BridgeResourceKeys.normalize(output), rsPattern, batches, amount);
            return false;
        }
        return BridgeRsAutocrafting.launchTask(host, output, amount);
    }

    /**
     * Verifica se a receita no CPU AE é fisicamente alimentável (ingredientes diretos + RS principal).
     */
    static boolean probePatternFulfillment(StorageBridgeBlockEntity host, RsPatternAdapter adapter,
                                           long batches, @Nullable KeyCounter[] inputHolder) {
        if (batches <= 0L) {
            return false;
        }
        Pattern rsPattern = adapter.rsPattern();
        ResourceKey output = BridgeResourceKeys.fromPatternOutput(adapter.getPrimaryOutputResource());
        if (output == null) {
            return false;
        }
        // Items already held by the AE CPU count as credit against each ingredient. For example,
        // an ingredient amount of 2 over 4 batches needs 8. A credit of 5 leaves 3, which RS and
        // AE stock together must cover.
        Map<ResourceKey, Long> credits = countInputHolderCredits(inputHolder);
        for (Ingredient ingredient : rsPattern.layout().ingredients()) {
            long required = Math.max(1L, ingredient.amount()) * batches;
            ResourceKey best = pickBestIngredientOption(host, ingredient.inputs());
            // An ingredient that lists no options yields null and is not checked.
            if (best == null) {
                continue;
            }
            ResourceKey normalizedBest = BridgeResourceKeys.normalize(best);
            long credit = credits.getOrDefault(normalizedBest, 0L);
            long stillNeeded = Math.max(0L, required - credit);
            if (stillNeeded <= 0L) {
                continue;
            }
            long onRs = countOnRs(host, best);
            long onAe = countAvailableOnAe(host, best);
            if (onRs + onAe < stillNeeded) {
                return false;
            }
        }
        long amount = Math.max(1L, adapter.getPrimaryOutputAmount() * batches);
        return BridgeRsAutocrafting.canFulfill(host, output, amount);
    }

    /**
     * Marks the normalized output as failed on the dispatcher, then logs the per-ingredient
     * shortage and a rate-limited block message for the whole craft.
     */
    static void markCraftBlocked(StorageBridgeBlockEntity host, ResourceKey output,
                                 Pattern rsPattern, long batches, long amount) {
        host.getCrossCraftDispatcher().markRsLaunchFailed(output);
        logIngredientShortage(host, rsPattern, batches);
        BridgeCraftLog.aeToRsWarnRateLimited(host, "rsTask",
                "craft bloqueado: RS sem recursos para " + BridgeCraftLog.describe(output) + " x" + amount, 40);
    }

    /**
     * Créditos de insumos mantidos pelo CPU AE do padrão, somados por recurso normalizado.
     */
    private static Map<ResourceKey, Long> countInputHolderCredits(@Nullable KeyCounter[] inputHolder) {
        // Input-holder contents are summed per normalized RS key, so the same resource spread over
        // two counters with 3 each gives a credit of 6. AE keys with no RS form are dropped, and a
        // null holder yields an empty map.
        Map<ResourceKey, Long> credits = new HashMap<>();
        if (inputHolder == null) {
            return credits;
        }
        for (KeyCounter counter : inputHolder) {
            if (counter == null || counter.isEmpty()) {
                continue;
            }
            for (Object2LongMap.Entry<AEKey> entry : counter) {
                ResourceKey key = BridgeSnapshotCache.toResourceKey(entry.getKey());
                if (key == null) {
                    continue;
                }
                credits.merge(BridgeResourceKeys.normalize(key), entry.getLongValue(), Long::sum);
            }
        }
        return credits;
    }

    /**
     * Builds a single comma-separated warning with one entry per short ingredient. For example,
     * required 8 with 5 available appends the ingredient with "faltam 3 (precisa 8, tem 5)". Only
     * RS and AE stock are counted, not input-holder credits. Nothing is logged when no ingredient
     * is short.
     */
    static void logIngredientShortage(StorageBridgeBlockEntity host, Pattern rsPattern, long batches) {
        if (batches <= 0L) {
            return;
        }
        StringBuilder shortage = new StringBuilder();
        for (Ingredient ingredient : rsPattern.layout().ingredients()) {
            long required = Math.max(1L, ingredient.amount()) * batches;
            ResourceKey best = pickBestIngredientOption(host, ingredient.inputs());
            if (best == null) {
                continue;
            }
            long available = countOnRs(host, best) + countAvailableOnAe(host, best);
            if (available < required) {
                if (!shortage.isEmpty()) {
                    shortage.append(", ");
                }
                shortage.append(BridgeCraftLog.describe(best)).append(" faltam ")
                        .append(required - available).append(" (precisa ").append(required)
                        .append(", tem ").append(available).append(')');
            }
        }
        if (!shortage.isEmpty()) {
            BridgeCraftLog.aeToRsWarnRateLimited(host, "ingredientes",
                    "diretos insuficientes: " + shortage, 40);
        }
    }

    /**
     * Prepara ingredientes para a receita principal, incluindo sub-crafts na RS para os insumos
     * que ainda faltam.
     *
     * <p>Fluxo:
     * <ul>
     *   <li>1) tenta transferir de AE para RS;</li>
     *   <li>2) se sobrar falta real, lança sub-crafts dos ingredientes em RS.</li>
     * </ul>
     */
    static void prepareIngredients(StorageBridgeBlockEntity host, Pattern rsPattern, long batches) {
        if (batches <= 0L) {
            return;
        }
        supplyMissingIngredients(host, rsPattern, batches);
        // RS stock is recounted after the AE transfer, so only the remaining gap is sub-crafted.
        // For example, with 8 needed and 5 in RS, a sub-craft for 3 is launched. The result of
        // launchTask is not checked here.
        for (Ingredient ingredient : rsPattern.layout().ingredients()) {
            long required = Math.max(1L, ingredient.amount()) * batches;
            ResourceKey best = pickBestIngredientOption(host, ingredient.inputs());
            if (best == null) {
                continue;
            }
            long onRs = countOnRs(host, best);
            if (onRs >= required) {
                continue;
            }
            long missing = required - onRs;
            // A sub-craft is skipped when the dispatcher refuses a retry for the ingredient, or
            // when RS has no pattern for it outside the bridge node.
            if (!host.getCrossCraftDispatcher().canRetryRsLaunch(best)) {
                continue;
            }
            if (!canSubCraftOnRs(host, best)) {
                continue;
            }
            BridgeCraftLog.aeToRs(host, "supplyChain",
                    "sub-craft RS: " + BridgeCraftLog.describe(best) + " x" + missing
                            + " (faltava para receita principal)");
            BridgeRsAutocrafting.launchTask(host, best, missing);
        }
    }

    /**
     * Returns true as soon as one RS pattern for the normalized output comes from a provider other
     * than the bridge's pattern node. Returns false when there is no such pattern or no
     * autocrafting component.
     */
    private static boolean canSubCraftOnRs(StorageBridgeBlockEntity host, ResourceKey output) {
        AutocraftingNetworkComponent autocrafting = host.getRsAutocrafting();
        if (autocrafting == null) {
            return false;
        }
        for (Pattern pattern : autocrafting.getPatternsByOutput(BridgeResourceKeys.normalize(output))) {
            if (host.getPatternNetworkNode() != autocrafting.getProviderByPattern(pattern)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Move da AE para RS apenas o déficit de cada ingrediente da receita.
     */
    static void supplyMissingIngredients(StorageBridgeBlockEntity host, Pattern rsPattern, long batches) {
        if (batches <= 0L) {
            return;
        }
        for (Ingredient ingredient : rsPattern.layout().ingredients()) {
            long required = Math.max(1L, ingredient.amount()) * batches;
            ResourceKey bestOption = pickBestIngredientOption(host, ingredient.inputs());
            if (bestOption == null) {
                continue;
            }
            long onRs = countOnRs(host, bestOption);
            if (onRs >= required) {
                continue;
            }
            // Only the deficit is moved, capped by what AE reports available. For example, needing
            // 8 with 5 in RS and 2 on AE transfers 2, leaving a gap of 1 for prepareIngredients to
            // sub-craft.
            long deficit = required - onRs;
            long onAe = countAvailableOnAe(host, bestOption);
            long toTransfer = Math.min(deficit, onAe);
            if (toTransfer <= 0L) {
                continue;
            }
            long moved = transferFromAeToRs(host, bestOption, toTransfer);
            if (moved > 0L) {
                BridgeCraftLog.aeToRs(host, "supplyChain",
                        "AE->RS: " + BridgeCraftLog.describe(bestOption) + " x" + moved
                                + " (precisava " + required + ", RS tinha " + onRs + ")");
            }
        }
    }

    /**
     * Picks the option with the highest combined RS and AE count. Because the comparison is
     * strict, a tie keeps the earlier option. The result is null only when the options are empty
     * or no count exceeds -1.
     */
    private static ResourceKey pickBestIngredientOption(StorageBridgeBlockEntity host,
                                                             Iterable<ResourceKey> options) {
        ResourceKey best = null;
        long bestAvailable = -1L;
        for (ResourceKey option : options) {
            long available = countOnRs(host, option) + countAvailableOnAe(host, option);
            if (available > bestAvailable) {
                bestAvailable = available;
                best = option;
            }
        }
        return best;
    }

    /**
     * Returns 0 when the resource has no AE key form. Otherwise the count comes from
     * BridgeCraftDependencies.countAvailable.
     */
    static long countAvailableOnAe(StorageBridgeBlockEntity host, ResourceKey resource) {
        AEKey key = BridgeSnapshotCache.toAeKey(resource, 1L);
        if (key == null) {
            return 0L;
        }
        return BridgeCraftDependencies.countAvailable(host, key);
    }

    /**
     * Deposita na RS os insumos creditados no CPU AE. Não usa apenas {@link KeyCounter#isEmpty()}:
     * contadores podem ficar com chaves zeradas, que são ignoradas.
     */
    static boolean depositInputHolderToRs(StorageBridgeBlockEntity host, KeyCounter[] inputHolder) {
        // A null holder counts as success. A key with no RS form aborts with false, and items
        // inserted before that point stay in RS.
        if (inputHolder == null) {
            return true;
        }
        for (KeyCounter counter : inputHolder) {
            if (counter == null || counter.isEmpty()) {
                continue;
            }
            // Iterates a copy of the key set, because counter.remove changes the counter inside
            // the loop.
            for (AEKey key : List.copyOf(counter.keySet())) {
                long requested = counter.get(key);
                if (requested <= 0L) {
                    continue;
                }
                ResourceKey resource = BridgeSnapshotCache.toResourceKey(key);
                if (resource == null) {
                    return false;
                }
                long inserted = BridgeNativeRsAccess.insert(host, resource, requested, Action.EXECUTE);
                // Only what RS took from the CPU leaves the counter; a top-up comes from AE storage.
                counter.remove(key, inserted);
                if (inserted < requested) {
                    // For example, with 10 requested and 7 taken by RS, the counter keeps 3 and AE
                    // storage is asked for 3 more. If AE moves only 2, the method returns false.
                    inserted += transferFromAeToRs(host, resource, requested - inserted);
                }
                if (inserted < requested) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Move parte/quantidade de um insumo da AE para a RS via extract->insert, devolvendo à AE
     * o que a RS não aceitar.
     */
    static long transferFromAeToRs(StorageBridgeBlockEntity host, ResourceKey resource, long amount) {
        if (amount <= 0L) {
            return 0L;
        }
        AEKey key = BridgeSnapshotCache.toAeKey(resource, 1L);
        if (key == null) {
            return 0L;
        }
        long transferred = 0L;
        long remaining = amount;
        // Each pass extracts what is still needed from AE and inserts it into RS. The loop repeats
        // only while RS accepts everything extracted, and any part RS refuses is inserted back
        // into AE before stopping. For example, with 10 asked for, AE gives 6 and RS takes all 6.
        // On the next pass AE extracts 0, so the loop stops and 6 is returned.
        while (remaining > 0L) {
            long extracted = BridgeNativeAeAccess.extract(host, key, remaining, Actionable.MODULATE);
            if (extracted <= 0L) {
                break;
            }
            long inserted = BridgeNativeRsAccess.insert(host, resource, extracted, Action.EXECUTE);
            if (inserted <= 0L) {
                BridgeNativeAeAccess.insert(host, key, extracted, Actionable.MODULATE);
                break;
            }
            transferred += inserted;
            if (inserted < extracted) {
                BridgeNativeAeAccess.insert(host, key, extracted - inserted, Actionable.MODULATE);
                break;
            }
            remaining -= inserted;
        }
        return transferred;
    }

    /**
     * Scans every stored RS resource and sums each entry that BridgeResourceKeys.matches pairs
     * with the given resource. Returns 0 without a storage component.
     */
    static long countOnRs(StorageBridgeBlockEntity host, ResourceKey resource) {
        StorageNetworkComponent storage = host.getRsStorageComponent();
        if (storage == null) {
            return 0L;
        }
        long total = 0L;
        for (ResourceAmount amount : storage.getAll()) {
            if (BridgeResourceKeys.matches(amount.resource(), resource)) {
                total += amount.amount();
            }
        }
        return total;
    }

    /**
     * Uses the first output with a positive amount, or 1 when none has one. This keeps the batch
     * division in launchForResource from dividing by zero.
     */
    private static long primaryOutputAmount(Pattern pattern) {
        for (ResourceAmount output : pattern.layout().outputs()) {
            if (output.amount() > 0L) {
                return output.amount();
            }
        }
        return 1L;
    }
}
