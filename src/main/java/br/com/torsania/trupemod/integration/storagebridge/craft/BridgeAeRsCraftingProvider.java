/*
 * Exposes the bridge's mirrored RS patterns to the AE crafting system and hands each pattern AE
 * pushes over to an RS craft. syncPatterns replaces the adapter list, keeps the AE stack watcher
 * subscribed to every output and possible input of the current patterns, and asks AE to reload
 * them. AE then calls pushPattern, isBusy and the watcher callbacks. pushPattern checks primary
 * status and RS availability, sizes batches from the ingredients AE delivered, and probes RS. It
 * then either launches the craft and notes the amount on the dispatcher, or marks the craft
 * blocked and cancels the AE request. The watcher callbacks cancel RS tasks that compete with
 * native AE crafts and rerun the request watcher.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IStackWatcher;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.crafting.ICraftingWatcherNode;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBlockEntity;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Fornece receitas RS ao CPU do AE2 e delega os crafts pedidos para a rede RS.
 */
public final class BridgeAeRsCraftingProvider implements ICraftingProvider, ICraftingWatcherNode {

    private final StorageBridgeBlockEntity host;
    /**
     * Gates RS relaunches and records how much was delegated to RS.
     */
    private final BridgeCrossCraftDispatcher dispatcher;

    /**
     * Immutable list of the current adapters; it starts empty and is replaced only through
     * syncPatterns.
     */
    private List<RsPatternAdapter> patterns = List.of();
    /**
     * AE supplies this through updateWatcher; while it is null, syncPatterns changes no
     * subscriptions.
     */
    @Nullable
    private IStackWatcher watcher;

    public BridgeAeRsCraftingProvider(StorageBridgeBlockEntity host, BridgeCrossCraftDispatcher dispatcher) {
        this.host = host;
        this.dispatcher = dispatcher;
    }

    List<RsPatternAdapter> getRsPatterns() {
        return patterns;
    }

    @Nullable
    ResourceKey findRsOutputFor(AEKey key) {
        // Returns the primary output resource of the first adapter that lists the key among any of
        // its outputs, so a byproduct key maps to that pattern's primary output; returns null when
        // nothing matches.
        for (RsPatternAdapter adapter : patterns) {
            for (GenericStack output : adapter.getOutputs()) {
                if (output.what().equals(key)) {
                    return adapter.getPrimaryOutputResource();
                }
            }
        }
        return null;
    }

    public void syncPatterns(List<RsPatternAdapter> next) {
        // An equal list leaves patterns, watcher and AE untouched, so an unchanged refresh
        // triggers no provider update.
        if (Objects.equals(patterns, next)) {
            return;
        }
        // The watched keys are taken before and after the swap, and only the difference is removed
        // from or added to the watcher; keys in both sets stay subscribed.
        Set<AEKey> previous = getWatchedKeys();
        patterns = List.copyOf(next);
        Set<AEKey> current = getWatchedKeys();
        if (watcher != null) {
            for (AEKey key : previous) {
                if (!current.contains(key)) {
                    watcher.remove(key);
                }
            }
            for (AEKey key : current) {
                if (!previous.contains(key)) {
                    watcher.add(key);
                }
            }
        }
        // Asks AE to reread getAvailablePatterns for this bridge's node.
        ICraftingProvider.requestUpdate(host.getManagedAeNode());
    }

    @Override
    public List<IPatternDetails> getAvailablePatterns() {
        return List.copyOf(patterns);
    }

    @Override
    public boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder) {
        // Patterns of any other type are refused, since only an adapter carries the RS pattern to
        // launch.
        if (!(patternDetails instanceof RsPatternAdapter adapter)) {
            return false;
        }
        if (!host.isPrimaryStorageMirror()) {
            BridgeCraftLog.aeToRs(host, "pushPattern", "ignorado: ponte nao e primaria");
            return false;
        }
        if (host.getRsAutocrafting() == null || host.getRsStorageComponent() == null) {
            BridgeCraftLog.aeToRsWarn(host, "pushPattern", "rejeitado: rede RS indisponivel");
            return false;
        }
        GenericStack primary = patternDetails.getPrimaryOutput();
        ResourceKey output = adapter.getPrimaryOutputResource();
        if (primary == null || output == null) {
            BridgeCraftLog.aeToRsWarn(host, "pushPattern", "rejeitado: receita RS sem saida primaria");
            return false;
        }
        // Conflicting RS tasks are cancelled before this push is sized and launched.
        BridgeRsTaskGuard.cancelConflictingTasks(host);
        long batches = calculateBatches(adapter, inputHolder);
        if (batches <= 0) {
            BridgeCraftLog.aeToRsWarn(host, "pushPattern",
                    "rejeitado: ingredientes insuficientes no CPU para "
                            + BridgeCraftLog.describe(primary.what()));
            return false;
        }
        // Output per craft times batches, at least 1: 3 batches of a pattern making 4 gives 12.
        long amount = Math.max(1, adapter.getPrimaryOutputAmount() * batches);
        ResourceKey normalizedOutput = BridgeResourceKeys.normalize(output);
        // If the dispatcher does not allow a retry for this output yet, AE gets a refusal and may
        // push again later.
        if (!dispatcher.canRetryRsLaunch(normalizedOutput)) {
            return false;
        }
        // On a failed probe, the craft is marked blocked in RS and the AE request is cancelled for
        // the larger of this amount and what AE still requests, so the CPU stops waiting on it.
        if (!BridgeRsCraftLauncher.probePatternFulfillment(host, adapter, batches, inputHolder)) {
            BridgeRsCraftLauncher.markCraftBlocked(host, normalizedOutput, adapter.rsPattern(), batches, amount);
            long requested = resolveRequestedAmount(primary.what(), amount);
            BridgeAeCraftGuard.cancelUnfulfillableRequest(host, adapter, primary.what(), requested);
            BridgeCraftLog.aeToRsWarnRateLimited(host, "pushPattern",
                    "rejeitado: RS sem recursos para " + BridgeCraftLog.describe(primary.what())
                            + " x" + amount, 40);
            return false;
        }
        if (!BridgeRsCraftLauncher.launchFromAdapter(host, adapter, batches, inputHolder)) {
            BridgeCraftLog.aeToRsWarnRateLimited(host, "pushPattern",
                    "falhou ao iniciar craft RS: " + BridgeCraftLog.describe(primary.what()) + " x" + amount, 40);
            return false;
        }
        // Recorded only after a successful launch, so the dispatcher counts only work RS actually
        // started.
        dispatcher.noteRsCraftRequested(primary.what(), amount);
        BridgeCraftLog.aeToRs(host, "pushPattern",
                "aceito: AE delegou para RS " + BridgeCraftLog.describe(primary.what())
                        + " x" + amount + " (" + batches + " lote(s))");
        return true;
    }

    /**
     * For each input slot, sums every amount AE placed in the matching inputHolder slot and
     * divides it by that slot's multiplier; the smallest quotient is the batch count. Slots with
     * nothing supplied are skipped, a result of 0 becomes 1, and if no slot had anything the
     * result is 1. Example: multipliers 2 and 3, with 9 supplied to each, give min(4, 3) = 3.
     */
    private long calculateBatches(RsPatternAdapter adapter, KeyCounter[] inputHolder) {
        long batches = Long.MAX_VALUE;
        IPatternDetails.IInput[] inputs = adapter.getInputs();
        for (int slot = 0; slot < inputs.length; slot++) {
            IPatternDetails.IInput input = inputs[slot];
            long multiplier = Math.max(1, input.getMultiplier());
            long provided = 0;
            if (inputHolder != null && slot < inputHolder.length && inputHolder[slot] != null) {
                for (Object2LongMap.Entry<AEKey> entry : inputHolder[slot]) {
                    provided += entry.getLongValue();
                }
            }
            if (provided > 0) {
                batches = Math.min(batches, provided / multiplier);
            }
        }
        return batches == Long.MAX_VALUE ? 1 : Math.max(1, batches);
    }

    @Override
    public boolean isBusy() {
        // Busy while the dispatcher says AE pushes should be held; each busy answer is also logged
        // through the dispatcher.
        boolean busy = dispatcher.isBlockingAePatternPush();
        if (busy) {
            dispatcher.logBusyState();
        }
        return busy;
    }

    @Override
    public Set<AEKey> getEmitableItems() {
        // Includes every output of every adapter, not just the primary ones.
        Set<AEKey> emitable = new HashSet<>();
        for (RsPatternAdapter pattern : patterns) {
            for (GenericStack output : pattern.getOutputs()) {
                emitable.add(output.what());
            }
        }
        return emitable;
    }

    @Override
    public void updateWatcher(IStackWatcher stackWatcher) {
        // The new watcher is stored so later syncPatterns calls can apply only differences; it is
        // reset first, then given the full key set.
        this.watcher = stackWatcher;
        stackWatcher.reset();
        for (AEKey key : getWatchedKeys()) {
            stackWatcher.add(key);
        }
    }

    @Override
    public void onRequestChange(AEKey what) {
        // Only keys that also have a native AE pattern trigger cancelling the conflicting RS
        // tasks.
        if (BridgeRsTaskGuard.isCraftedNativelyOnAe(host, what)) {
            BridgeRsTaskGuard.cancelConflictingTasks(host);
        }
    }

    @Override
    public void onCraftableChange(AEKey what) {
        // The provider is registered again before the RS-only request pass, so that pass sees
        // current craftables.
        refreshCraftingProvider();
        BridgeAeRequestWatcher.fulfillRsOnlyRequests(host);
    }

    private void refreshCraftingProvider() {
        ICraftingProvider.requestUpdate(host.getManagedAeNode());
        IGrid grid = host.getAeGrid();
        IGridNode node = host.getManagedAeNode().getNode();
        // Grid and node can be null while the bridge is not connected; then only the provider
        // update request goes out.
        if (grid != null && node != null) {
            grid.getCraftingService().refreshNodeCraftingProvider(node);
        }
    }

    /**
     * Returns the larger of fallback and the amount AE is requesting, or fallback when there is no
     * grid or no open request.
     */
    private long resolveRequestedAmount(AEKey outputKey, long fallback) {
        IGrid grid = host.getAeGrid();
        if (grid == null) {
            return fallback;
        }
        ICraftingService crafting = grid.getCraftingService();
        if (!crafting.isRequesting(outputKey)) {
            return fallback;
        }
        return Math.max(fallback, crafting.getRequestedAmount(outputKey));
    }

    /**
     * Collects the outputs plus every possible input option of each slot, so AE reports changes
     * for ingredients as well as for products.
     */
    private Set<AEKey> getWatchedKeys() {
        Set<AEKey> watched = new HashSet<>();
        for (RsPatternAdapter pattern : patterns) {
            for (GenericStack output : pattern.getOutputs()) {
                watched.add(output.what());
            }
            for (IPatternDetails.IInput input : pattern.getInputs()) {
                for (GenericStack option : input.getPossibleInputs()) {
                    watched.add(option.what());
                }
            }
        }
        return watched;
    }
}
