/*
 * Coordinates crafts between the host's AE2 grid and its Refined Storage network using three
 * queues. The first holds AE jobs whose output must be moved into RS. The second holds AE crafts
 * held back until RS-only inputs exist. The third holds amounts the AE crafting CPUs ask RS to
 * supply. Callers feed the queues through requestAeCraft and noteRsCraftRequested. Each tick
 * drains them in a fixed order: RS prerequisites, then deferred AE crafts, then AE-to-RS
 * deliveries. A successful submit also runs the delivery step at once. clear resets all queues,
 * the launch backoff and the host's log state together.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import br.com.torsania.trupemod.integration.storagebridge.BridgeSnapshotCache;
import br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBlockEntity;
import br.com.torsania.trupemod.integration.storagebridge.ae.BridgeNativeAeAccess;
import br.com.torsania.trupemod.integration.storagebridge.rs.BridgeNativeRsAccess;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.status.TaskStatus;
import com.refinedmods.refinedstorage.api.autocrafting.task.TaskState;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;
import com.refinedmods.refinedstorage.api.network.autocrafting.PatternProvider;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Despacho cruzado entre AE2 (CPU) e RS.
 *
 * <ul>
 *   <li>RS → AE: job AE via {@code submitJob}; a saida e extraida do AE e inserida no RS</li>
 *   <li>Crafts AE com ingredientes que so o RS tem ficam adiados ate os pre-requisitos RS existirem</li>
 *   <li>AE → RS: {@link #noteRsCraftRequested} registra o pedido; o estoque e entregue no CPU AE</li>
 * </ul>
 */
public final class BridgeCrossCraftDispatcher {
    private final StorageBridgeBlockEntity host;
    /**
     * Each entry holds an AE output key and the count still to move into RS. An entry is dropped
     * when its count reaches 0 or its key has no RS form. The whole list is emptied when either
     * network is missing.
     */
    private final List<PendingAeCraft> aeDeliveries = new ArrayList<>();
    /**
     * AE crafts waiting for RS-only inputs. Entries are merged when pattern, output amount and
     * batch count are all equal.
     */
    private final List<DeferredAeCraft> deferredAeCrafts = new ArrayList<>();
    /**
     * Holds at most one entry per AE key, because noteRsCraftRequested updates a matching entry
     * instead of adding a second one.
     */
    private final List<PendingRsPrerequisite> rsPrerequisites = new ArrayList<>();
    /**
     * Per-output launch backoff. The three package-private methods below only delegate to it.
     */
    private final BridgeRsCraftBackoff rsCraftBackoff;

    public BridgeCrossCraftDispatcher(StorageBridgeBlockEntity host) {
        this.host = host;
        this.rsCraftBackoff = new BridgeRsCraftBackoff(host);
    }

    boolean canRetryRsLaunch(ResourceKey output) {
        return rsCraftBackoff.canRetry(output);
    }

    void markRsLaunchFailed(ResourceKey output) {
        rsCraftBackoff.markFailed(output);
    }

    void clearRsLaunchBackoff(ResourceKey output) {
        rsCraftBackoff.clear(output);
    }

    /**
     * Checks the request, then drops it if AE already requests the same output. It defers the
     * request when some inputs for the given batch count exist only in RS, and otherwise submits
     * at once.
     */
    public void requestAeCraft(IPatternDetails aePattern, long outputAmount, long batches,
                               Collection<ResourceAmount> ingredients) {
        GenericStack primary = aePattern.getPrimaryOutput();
        // Invalid input returns silently here, while submitAeCraft logs the same checks as a
        // warning.
        if (primary == null || outputAmount <= 0 || batches <= 0 || ingredients.isEmpty()) {
            return;
        }

        AEKey outputKey = primary.what();
        if (BridgeCraftDependencies.aeAlreadyRequesting(host, outputKey)) {
            BridgeCraftLog.rsToAe(
                host,
                "requestAeCraft",
                "adiado: AE ja solicita " + BridgeCraftLog.describe(outputKey));
            return;
        }

        KeyCounter missingRsInputs = BridgeCraftDependencies.findMissingRsOnlyInputs(host, aePattern, batches);
        if (!missingRsInputs.isEmpty()) {
            queueDeferredAeCraft(aePattern, outputAmount, batches, ingredients, missingRsInputs);
            return;
        }

        // The boolean result is ignored, so a failed immediate submit is only logged and never
        // queued for retry.
        submitAeCraft(aePattern, outputAmount, batches, ingredients);
    }

    /**
     * Records a stock amount RS should deliver into the AE CPU. Amounts of 0 or less are ignored.
     */
    public void noteRsCraftRequested(AEKey output, long amount) {
        if (amount <= 0) {
            return;
        }
        for (PendingRsPrerequisite pending : rsPrerequisites) {
            if (pending.output.equals(output)) {
                // Keeps the larger of the two requests instead of adding them. With 3 pending, a
                // new 5 gives 5, while a new 2 leaves 3.
                pending.remaining = Math.max(pending.remaining, amount);
                BridgeCraftLog.aeToRs(
                    host,
                    "pendingDelivery",
                    "atualizado: " + BridgeCraftLog.describe(output) + " restante=" + pending.remaining);
                return;
            }
        }
        rsPrerequisites.add(new PendingRsPrerequisite(output, amount));
        BridgeCraftLog.aeToRs(
            host,
            "pendingDelivery",
            "novo: entregar no CPU AE " + BridgeCraftLog.describe(output) + " x" + amount);
    }

    public boolean hasPendingWork() {
        return !aeDeliveries.isEmpty() || !deferredAeCrafts.isEmpty() || !rsPrerequisites.isEmpty();
    }

    public boolean hasPendingRsCraftForAe() {
        return !rsPrerequisites.isEmpty();
    }

    /**
     * True only when an RS prerequisite is pending and RS has a live task for one of those
     * outputs. An empty prerequisite list short-circuits to false without querying RS.
     */
    public boolean isBlockingAePatternPush() {
        if (!hasPendingRsCraftForAe()) {
            return false;
        }

        return hasActiveRsTasksForPending();
    }

    void logBusyState() {
        // Builds a "key rest=n; key rest=n" list, with a separator only between entries.
        StringBuilder pending = new StringBuilder();
        for (PendingRsPrerequisite entry : rsPrerequisites) {
            if (pending.length() > 0) {
                pending.append("; ");
            }
            pending.append(BridgeCraftLog.describe(entry.output)).append(" rest=").append(entry.remaining);
        }
        BridgeCraftLog.aeToRs(
            host,
            "busy",
            "AE isBusy=true: crafts RS ativos, pendentes=[" + pending + "]");
    }

    /**
     * Prerequisites run before deferred crafts so deliveries into the CPU and RS craft requests
     * are updated first. Deferred submits then come before AE-to-RS moves, so a job queued this
     * tick is already in aeDeliveries when that step runs.
     */
    public void tick() {
        BridgeAeRequestWatcher.fulfillRsOnlyRequests(host);
        progressRsPrerequisites();
        progressDeferredAeCrafts();
        progressAeDeliveries();
    }

    private void queueDeferredAeCraft(IPatternDetails aePattern, long outputAmount, long batches,
                                      Collection<ResourceAmount> ingredients, KeyCounter missingRsInputs) {
        // A request with the same pattern, output amount and batches merges into the existing
        // entry. Each missing count keeps the larger value, so 4 and 4 of one input stay 4.
        for (DeferredAeCraft deferred : deferredAeCrafts) {
            if (deferred.matches(aePattern, outputAmount, batches)) {
                deferred.mergeMissing(missingRsInputs);
                // Re-sends the RS craft requests for the merged totals, not only for the new
                // request's counts.
                BridgeCraftDependencies.ensureRsCrafts(host, deferred.missingRsInputs);
                return;
            }
        }

        DeferredAeCraft deferred = new DeferredAeCraft(
            aePattern,
            outputAmount,
            batches,
            List.copyOf(ingredients),
            missingRsInputs);
        deferredAeCrafts.add(deferred);
        BridgeCraftDependencies.ensureRsCrafts(host, missingRsInputs);
        GenericStack primary = aePattern.getPrimaryOutput();
        BridgeCraftLog.rsToAe(
            host,
            "deferredAeCraft",
            "aguardando pre-requisitos RS antes do craft AE: "
                + (primary != null ? BridgeCraftLog.describe(primary.what()) : "?")
                + " x" + outputAmount);
    }

    /**
     * With no AE crafting service, every prerequisite is dropped. For each entry it drops outputs
     * AE no longer requests, clamps to the current request and delivers stock into the CPU. If
     * some is still left, it asks RS to craft what stock cannot cover.
     */
    private void progressRsPrerequisites() {
        IGrid grid = host.getAeGrid();
        ICraftingService crafting = grid != null ? grid.getCraftingService() : null;
        if (crafting == null) {
            rsPrerequisites.clear();
            return;
        }

        // Runs before the loop, so an entry can first grow to the AE's current request. The clamp
        // in the loop then trims it down to that request.
        syncRsPrerequisitesFromAeRequests(crafting);

        Iterator<PendingRsPrerequisite> iterator = rsPrerequisites.iterator();
        while (iterator.hasNext()) {
            PendingRsPrerequisite pending = iterator.next();
            if (crafting.getRequestedAmount(pending.output) <= 0) {
                BridgeCraftLog.aeToRs(
                    host,
                    "cpuDelivery",
                    "concluido: AE nao pede mais " + BridgeCraftLog.describe(pending.output));
                iterator.remove();
                continue;
            }

            // Clamps to the CPU's current request. For example, 10 pending with AE now asking for
            // 6 leaves 6.
            pending.remaining = Math.min(pending.remaining, crafting.getRequestedAmount(pending.output));
            if (pending.remaining <= 0) {
                iterator.remove();
                continue;
            }

            // Counted before delivery so that "nothing delivered although stock existed" can be
            // told apart from "no stock at all". Only the first case triggers the rate-limited
            // warning with a simulated CPU insert.
            long availableBefore = BridgeCraftDependencies.countAvailable(host, pending.output);
            long fulfilled = deliverPendingToCpu(crafting, grid, pending);
            if (fulfilled > 0) {
                BridgeCraftLog.aeToRs(
                    host,
                    "cpuDelivery",
                    "entregue no CPU: " + BridgeCraftLog.describe(pending.output)
                        + " +" + fulfilled + " restante=" + (pending.remaining - fulfilled));
            } else if (availableBefore > 0) {
                long cpuAccept = BridgeAeCraftDelivery.simulateCpuAccept(
                    crafting, pending.output, pending.remaining);
                BridgeCraftLog.aeToRsWarnRateLimited(
                    host,
                    "cpuDelivery",
                    "estoque=" + availableBefore + " mas CPU nao aceitou "
                        + BridgeCraftLog.describe(pending.output)
                        + " (simulate insertIntoCpus=" + cpuAccept + ")",
                    40);
            }

            // deliverPendingToCpu leaves the entry unchanged, so the delivered amount is
            // subtracted here.
            pending.remaining -= fulfilled;
            if (pending.remaining <= 0) {
                iterator.remove();
                continue;
            }

            // Counted again because the delivery above may have used up the stock.
            long available = BridgeCraftDependencies.countAvailable(host, pending.output);
            if (available <= 0) {
                BridgeCraftLog.aeToRs(
                    host,
                    "cpuDelivery",
                    "travado: sem estoque para " + BridgeCraftLog.describe(pending.output)
                        + " restante=" + pending.remaining + " — solicitando RS");
                BridgeCraftDependencies.ensureRsCraft(host, pending.output, pending.remaining);
            } else {
                BridgeCraftLog.aeToRs(
                    host,
                    "cpuDelivery",
                    "parcial: " + BridgeCraftLog.describe(pending.output)
                        + " estoque=" + available + " restante=" + pending.remaining
                        + " — aguardando craft/entrega");
                // Requests only the shortfall. With 10 remaining and 4 in stock, RS is asked for
                // 6. With 3 remaining and 8 in stock, the request is 0.
                BridgeCraftDependencies.ensureRsCraft(
                    host, pending.output, Math.max(0, pending.remaining - available));
            }
        }
    }

    /**
     * Only raises an entry to the AE's current request and never lowers it. It does nothing when
     * AE requests nothing at all.
     */
    private void syncRsPrerequisitesFromAeRequests(ICraftingService crafting) {
        if (!crafting.isRequestingAny()) {
            return;
        }

        for (PendingRsPrerequisite pending : rsPrerequisites) {
            if (!crafting.isRequesting(pending.output)) {
                continue;
            }
            long requested = crafting.getRequestedAmount(pending.output);
            if (requested <= pending.remaining) {
                continue;
            }
            pending.remaining = requested;
            BridgeCraftLog.aeToRs(
                host,
                "pendingDelivery",
                "atualizado: " + BridgeCraftLog.describe(pending.output) + " restante=" + pending.remaining);
        }
    }

    /**
     * Performs a real (MODULATE) insert into the CPUs and returns the amount delivered.
     */
    private long deliverPendingToCpu(ICraftingService crafting, IGrid grid, PendingRsPrerequisite pending) {
        long remaining = pending.remaining;
        if (remaining <= 0) {
            return 0;
        }

        return BridgeAeCraftDelivery.deliverCraftOutputToCpu(
            host,
            crafting,
            grid,
            pending.output,
            remaining,
            Actionable.MODULATE,
            host.getAeActionSource());
    }

    /**
     * Scans pending outputs that have an RS key and stops at the first with an active bridge task.
     * Without an RS autocrafting component it returns false.
     */
    private boolean hasActiveRsTasksForPending() {
        AutocraftingNetworkComponent autocrafting = host.getRsAutocrafting();
        if (autocrafting == null) {
            return false;
        }

        PatternProvider bridgeProvider = host.getPatternNetworkNode();
        for (PendingRsPrerequisite pending : rsPrerequisites) {
            ResourceKey resource = BridgeSnapshotCache.toResourceKey(pending.output);
            if (resource == null) {
                continue;
            }
            if (hasActiveBridgeTask(autocrafting, bridgeProvider, resource)) {
                return true;
            }
        }
        return false;
    }

    /**
     * So conta crafts do bridge pattern RS->AE, nao receitas RS nativas.
     */
    private static boolean hasActiveBridgeTask(
        AutocraftingNetworkComponent autocrafting,
        PatternProvider bridgeProvider,
        ResourceKey output) {
        // Returns true at the first non-completed status for the output when any pattern producing
        // that output belongs to the bridge provider. Providers are compared by identity.
        for (TaskStatus status : autocrafting.getStatuses()) {
            if (!BridgeResourceKeys.matches(status.info().resource(), output)) {
                continue;
            }

            TaskState state = status.state();
            if (state == TaskState.COMPLETED) {
                continue;
            }

            for (Pattern pattern : autocrafting.getPatternsByOutput(output)) {
                if (autocrafting.getProviderByPattern(pattern) == bridgeProvider) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Re-sends RS craft requests on every tick until the deferred inputs are present. A craft is
     * dropped without submitting if AE is already requesting its primary output. It is removed
     * after a successful submit and otherwise kept for the next tick.
     */
    private void progressDeferredAeCrafts() {
        Iterator<DeferredAeCraft> iterator = deferredAeCrafts.iterator();
        while (iterator.hasNext()) {
            DeferredAeCraft deferred = iterator.next();

            BridgeCraftDependencies.ensureRsCrafts(host, deferred.missingRsInputs);
            if (!BridgeCraftDependencies.prerequisitesMet(host, deferred.missingRsInputs)) {
                continue;
            }

            GenericStack primary = deferred.pattern.getPrimaryOutput();
            if (primary != null && BridgeCraftDependencies.aeAlreadyRequesting(host, primary.what())) {
                iterator.remove();
                continue;
            }

            if (submitAeCraft(deferred.pattern, deferred.outputAmount, deferred.batches, deferred.ingredients)) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns true only when AE accepted the job. Invalid arguments, a missing grid or level,
     * empty ingredients and a plan with missing items all return false with a warning.
     */
    private boolean submitAeCraft(IPatternDetails aePattern, long outputAmount, long batches,
                                  Collection<ResourceAmount> ingredients) {
        GenericStack primary = aePattern.getPrimaryOutput();
        if (primary == null || outputAmount <= 0 || batches <= 0 || ingredients.isEmpty()) {
            BridgeCraftLog.rsToAeWarn(host, "submitAeCraft", "abortado: parametros invalidos");
            return false;
        }

        IGrid grid = host.getAeGrid();
        if (grid == null || host.getLevel() == null) {
            BridgeCraftLog.rsToAeWarn(host, "submitAeCraft", "abortado: grid AE indisponivel");
            return false;
        }

        ICraftingService crafting = grid.getCraftingService();
        // The ingredients become the plan's used items. If none of them convert, nothing is
        // submitted.
        KeyCounter usedItems = BridgeAeCraftPlanBuilder.toUsedItems(ingredients);
        if (usedItems.isEmpty()) {
            BridgeCraftLog.rsToAeWarn(host, "submitAeCraft", "abortado: ingredientes vazios");
            return false;
        }

        ICraftingPlan plan = BridgeAeCraftPlanBuilder.create(aePattern, outputAmount, batches, usedItems);
        // Only a complete, non-simulated plan may be submitted. A plan that would still need items
        // is rejected.
        if (plan.simulation() || !plan.missingItems().isEmpty()) {
            BridgeCraftLog.rsToAeWarn(
                host,
                "submitAeCraft",
                "abortado: plano AE invalido saida=" + BridgeCraftLog.describe(primary.what())
                    + " faltando=" + String.valueOf(plan.missingItems()));
            return false;
        }

        // Passes no requesting machine and no target CPU, with the boolean flag set to true, under
        // the host's action source.
        ICraftingSubmitResult submitResult = crafting.submitJob(
            plan,
            null,
            null,
            true,
            host.getAeActionSource());

        if (!submitResult.successful()) {
            BridgeCraftLog.rsToAeWarn(
                host,
                "submitAeCraft",
                "FALHOU submitJob: " + BridgeCraftLog.describe(primary.what())
                    + " x" + outputAmount
                    + " motivo=" + String.valueOf(submitResult.errorCode()));
            return false;
        }

        BridgeCraftLog.rsToAe(
            host,
            "submitAeCraft",
            "job AE iniciado: " + BridgeCraftLog.describe(primary.what())
                + " x" + outputAmount
                + " lotes=" + batches);

        // Tracks the requested output amount, not the batch count, for the move into RS. It then
        // tries at once to move any output already present.
        aeDeliveries.add(new PendingAeCraft(new GenericStack(primary.what(), outputAmount), outputAmount));
        progressAeDeliveries();
        return true;
    }

    /**
     * For each entry it extracts up to the remaining count of the output from AE and inserts it
     * into RS. Whatever RS refuses goes back into AE. An entry with nothing to extract waits for
     * the next call.
     */
    private void progressAeDeliveries() {
        IGrid grid = host.getAeGrid();
        StorageNetworkComponent rsStorage = host.getRsStorageComponent();
        if (grid == null || rsStorage == null) {
            aeDeliveries.clear();
            return;
        }

        Iterator<PendingAeCraft> iterator = aeDeliveries.iterator();
        while (iterator.hasNext()) {
            PendingAeCraft pending = iterator.next();
            AEKey outputKey = pending.output.what();
            ResourceKey resource = BridgeSnapshotCache.toResourceKey(outputKey);
            if (resource == null) {
                iterator.remove();
                continue;
            }

            long extracted = BridgeNativeAeAccess.extract(host, outputKey, pending.remaining, Actionable.MODULATE);
            if (extracted <= 0) {
                continue;
            }

            long inserted = BridgeNativeRsAccess.insert(host, resource, extracted, Action.EXECUTE);
            if (inserted < extracted) {
                // Returns the refused part. For example, with 64 extracted and 40 accepted by RS,
                // 24 go back to AE and 24 stay pending.
                BridgeNativeAeAccess.insert(host, outputKey, extracted - inserted, Actionable.MODULATE);
            }

            pending.remaining -= inserted;
            if (pending.remaining <= 0) {
                BridgeCraftLog.rsToAe(
                    host,
                    "rsDelivery",
                    "entregue no RS: " + BridgeCraftLog.describe(outputKey) + " x" + inserted);
                iterator.remove();
            } else if (inserted > 0) {
                BridgeCraftLog.rsToAe(
                    host,
                    "rsDelivery",
                    "parcial para RS: " + BridgeCraftLog.describe(outputKey)
                        + " +" + inserted + " restante=" + pending.remaining);
            }
        }
    }

    public void clear() {
        aeDeliveries.clear();
        deferredAeCrafts.clear();
        rsPrerequisites.clear();
        rsCraftBackoff.clearAll();
        BridgeCraftLog.clearFor(host);
    }

    /**
     * The stack's amount is fixed at submit time, while remaining falls as RS accepts output.
     */
    private static final class PendingAeCraft {
        private final GenericStack output;
        private long remaining;

        private PendingAeCraft(GenericStack output, long amount) {
            this.output = output;
            this.remaining = amount;
        }
    }

    /**
     * remaining is raised by AE requests and lowered by CPU deliveries and clamps.
     */
    private static final class PendingRsPrerequisite {
        private final AEKey output;
        private long remaining;

        private PendingRsPrerequisite(AEKey output, long amount) {
            this.output = output;
            this.remaining = amount;
        }
    }

    /**
     * A held-back AE craft and the RS-only input counts that must exist before it is submitted.
     */
    private static final class DeferredAeCraft {
        private final IPatternDetails pattern;
        private final long outputAmount;
        private final long batches;
        private final List<ResourceAmount> ingredients;
        private final KeyCounter missingRsInputs;

        private DeferredAeCraft(IPatternDetails pattern, long outputAmount, long batches,
                                List<ResourceAmount> ingredients, KeyCounter missingRsInputs) {
            this.pattern = pattern;
            this.outputAmount = outputAmount;
            this.batches = batches;
            this.ingredients = ingredients;
            this.missingRsInputs = copyCounter(missingRsInputs);
        }

        /**
         * Patterns are compared with equals, so equal pattern details from separate calls still
         * merge.
         */
        private boolean matches(IPatternDetails otherPattern, long otherOutputAmount, long otherBatches) {
            return pattern.equals(otherPattern) && outputAmount == otherOutputAmount && batches == otherBatches;
        }

        /**
         * Adds only the difference, so each key ends at the larger of the two counts. With 3 held,
         * an incoming 5 adds 2, while an incoming 2 adds nothing.
         */
        private void mergeMissing(KeyCounter additional) {
            for (Object2LongMap.Entry<AEKey> entry : additional) {
                missingRsInputs.add(entry.getKey(), Math.max(0L, entry.getLongValue() - missingRsInputs.get(entry.getKey())));
            }
        }

        /**
         * A separate counter, so merging never changes a counter the caller still holds.
         */
        private static KeyCounter copyCounter(KeyCounter source) {
            KeyCounter copy = new KeyCounter();
            for (Object2LongMap.Entry<AEKey> entry : source) {
                copy.add(entry.getKey(), entry.getLongValue());
            }
            return copy;
        }
    }
}
