/*
 * Cancels AE crafting jobs that the bridge's RS patterns cannot complete. guardImpossibleJobs
 * looks at each RS pattern whose primary output AE is currently requesting and subtracts what is
 * already available. It then probes through BridgeRsCraftLauncher whether the pattern can cover
 * the rest. cancelUnfulfillableRequest runs the same probe for one known shortfall. When a probe
 * fails, each busy CPU whose active crafting key is the requested key, or any possible pattern
 * input, is cancelled, and the count is logged at a limited rate.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.stacks.AEKey;

import br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBlockEntity;

import java.util.HashSet;
import java.util.Set;

final class BridgeAeCraftGuard {
    private BridgeAeCraftGuard() {
    }

    static void guardImpossibleJobs(StorageBridgeBlockEntity host) {
        // Returns early unless this bridge is the primary storage mirror, and also returns cheaply
        // when AE is requesting nothing at all.
        if (!host.isPrimaryStorageMirror()) {
            return;
        }

        IGrid grid = host.getAeGrid();
        if (grid == null) {
            return;
        }

        ICraftingService crafting = grid.getCraftingService();
        if (!crafting.isRequestingAny()) {
            return;
        }

        for (RsPatternAdapter pattern : host.getAeCraftingProvider().getRsPatterns()) {
            var primary = pattern.getPrimaryOutput();
            if (primary == null) {
                continue;
            }
            AEKey key = primary.what();
            if (!crafting.isRequesting(key)) {
                continue;
            }
            long requested = crafting.getRequestedAmount(key);
            if (requested <= 0L) {
                continue;
            }
            // The shortfall is the requested amount minus what is available: with 100 requested
            // and 40 available, the pattern must cover 60.
            long available = BridgeCraftDependencies.countAvailable(host, key);
            if (available >= requested) {
                continue;
            }
            if (canFulfillRequest(host, pattern, requested - available)) {
                continue;
            }
            cancelRelatedCpus(host, pattern, key, requested);
        }
    }

    static void cancelUnfulfillableRequest(
            StorageBridgeBlockEntity host,
            RsPatternAdapter pattern,
            AEKey requestedKey,
            long missing) {
        if (missing <= 0L || canFulfillRequest(host, pattern, missing)) {
            return;
        }
        cancelRelatedCpus(host, pattern, requestedKey, missing);
    }

    private static boolean canFulfillRequest(StorageBridgeBlockEntity host, RsPatternAdapter pattern, long missing) {
        if (missing <= 0L) {
            return true;
        }
        // Output per craft is at least 1, so the division is always defined, and batches is the
        // ceiling of missing over output: with missing 60 and 16 per craft, (60+15)/16 gives 4
        // batches.
        long outputPerCraft = Math.max(1L, pattern.getPrimaryOutputAmount());
        long batches = Math.max(1L, (missing + outputPerCraft - 1L) / outputPerCraft);
        return BridgeRsCraftLauncher.probePatternFulfillment(host, pattern, batches, null);
    }

    private static void cancelRelatedCpus(
            StorageBridgeBlockEntity host,
            RsPatternAdapter pattern,
            AEKey requestedKey,
            long missing) {
        IGrid grid = host.getAeGrid();
        if (grid == null) {
            return;
        }

        // Cancellation reaches beyond the requested output: a CPU actively crafting any input
        // option of the pattern is cancelled too.
        Set<AEKey> related = collectRelatedKeys(pattern, requestedKey);
        int cancelled = 0;
        for (ICraftingCPU cpu : grid.getCraftingService().getCpus()) {
            if (!cpu.isBusy()) {
                continue;
            }
            CraftingJobStatus status = cpu.getJobStatus();
            if (status == null) {
                continue;
            }
            var active = status.crafting();
            if (active == null || !related.contains(active.what())) {
                continue;
            }
            cpu.cancelJob();
            cancelled++;
        }

        if (cancelled > 0) {
            BridgeCraftLog.aeToRsWarnRateLimited(host, "aeCancel",
                    "job AE cancelado: sem recursos para " + BridgeCraftLog.describe(requestedKey)
                            + " x" + missing + " (" + cancelled + " CPU(s))", 40);
        }
    }

    /**
     * Every alternative of every input is added, not just the first, so a CPU crafting any
     * substitute also matches.
     */
    private static Set<AEKey> collectRelatedKeys(RsPatternAdapter pattern, AEKey requestedKey) {
        Set<AEKey> related = new HashSet<>();
        related.add(requestedKey);
        for (IPatternDetails.IInput input : pattern.getInputs()) {
            for (var option : input.getPossibleInputs()) {
                related.add(option.what());
            }
        }
        return related;
    }
}
