/*
 * Turns pending AE crafting requests into Refined Storage crafts when the requested item can only
 * be made through this bridge's RS patterns. fulfillRsOnlyRequests acts only on the primary
 * bridge, with an AE grid that has open requests. It marks the stock snapshot dirty and runs both
 * guards. It then walks the bridge's own RS adapters first and every other RS-only craftable
 * after. Both paths end in the five-argument requestOnRs. That method compares the request with AE
 * stock, probes and launches the RS craft, and records the launched amount on the host's
 * cross-craft dispatcher.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.AEKeyFilter;

import br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBlockEntity;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;

/**
 * Atende pedidos diretos do CPU AE contra itens cuja unica receita conhecida
 * vem da ponte (RS). Cancela tarefas RS conflitantes quando a mesma saida ja
 * esta sendo fabricada nativamente no AE.
 */
final class BridgeAeRequestWatcher {

    private BridgeAeRequestWatcher() {
    }

    /**
     * Ponte primaria + adaptadores RS: dispara craft RS quando o CPU pediu
     * mas ainda nao ha saida suficiente em estoque AE.
     */
    static void fulfillRsOnlyRequests(StorageBridgeBlockEntity host) {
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
        // Counts below read fresh stock: an RS craft that finished since the last periodic refresh
        // would otherwise count as 0 and be launched again.
        host.markSnapshotDirty();
        // The guards run before any launch, so impossible AE jobs and RS tasks that clash with
        // native AE crafts are dealt with before new RS work starts.
        BridgeAeCraftGuard.guardImpossibleJobs(host);
        BridgeRsTaskGuard.cancelConflictingTasks(host);

        // Prioridade: pedidos pelas receitas RS desta ponte.
        for (RsPatternAdapter adapter : host.getAeCraftingProvider().getRsPatterns()) {
            fulfillAdapterRequest(host, crafting, adapter);
        }

        // Fallback: demais itens que so tem receita RS.
        for (AEKey craftable : crafting.getCraftables(AEKeyFilter.none())) {
            if (!BridgeCraftDependencies.isRsOnlyCraftable(host, craftable)) {
                continue;
            }
            if (!crafting.isRequesting(craftable)) {
                continue;
            }
            // This path has no adapter, so the RS output is looked up by key and launched as a
            // plain resource amount instead of whole pattern batches.
            requestOnRs(host, craftable, crafting.getRequestedAmount(craftable));
        }
    }

    private static void fulfillAdapterRequest(StorageBridgeBlockEntity host, ICraftingService crafting,
            RsPatternAdapter adapter) {
        ResourceKey output = adapter.getPrimaryOutputResource();
        if (output == null) {
            return;
        }
        GenericStack primary = adapter.getPrimaryOutput();
        if (primary == null) {
            return;
        }
        AEKey key = primary.what();
        // Only outputs the AE crafting service is currently requesting are acted on;
        // getRequestedAmount gives how much the CPU wants.
        if (!crafting.isRequesting(key)) {
            return;
        }
        long needed = crafting.getRequestedAmount(key);
        requestOnRs(host, key, needed, output, adapter);
    }

    private static void requestOnRs(StorageBridgeBlockEntity host, AEKey key, long needed) {
        // Returns early when no bridge pattern lists this key among its outputs, or when
        // normalizing gives null.
        ResourceKey output = BridgeResourceKeys.normalize(host.getAeCraftingProvider().findRsOutputFor(key));
        if (output == null) {
            return;
        }
        requestOnRs(host, key, needed, output, null);
    }

    private static void requestOnRs(StorageBridgeBlockEntity host, AEKey key, long needed, ResourceKey output,
            RsPatternAdapter adapter) {
        // A zero or negative request does nothing at all, not even a log line.
        if (needed <= 0) {
            return;
        }
        long available = BridgeCraftDependencies.countAvailable(host, key);
        if (available >= needed) {
            // Estoque ja cobre o pedido; apenas registra a demanda.
            host.getCrossCraftDispatcher().noteRsCraftRequested(key, needed);
            BridgeCraftLog.aeToRs(host, "aeDemand",
                    "AE aguarda entrega no CPU: " + BridgeCraftLog.describe(key)
                            + " pedido=" + needed + " estoque=" + available);
            return;
        }

        long missing = needed - available;
        ResourceKey normalizedOutput = BridgeResourceKeys.normalize(output);
        // The probe asks for ceil(missing / output per craft) batches, at least one: missing 10
        // with 4 per craft gives (10 + 3) / 4 = 3. If the probe fails, the AE request is cancelled
        // instead of launching.
        if (adapter != null && !BridgeRsCraftLauncher.probePatternFulfillment(host, adapter,
                Math.max(1, (missing + Math.max(1, adapter.getPrimaryOutputAmount()) - 1)
                        / Math.max(1, adapter.getPrimaryOutputAmount())), null)) {
            BridgeAeCraftGuard.cancelUnfulfillableRequest(host, adapter, key, needed);
            return;
        }
        // When the dispatcher refuses a retry for this output, the pass ends quietly, with no log
        // and no launch.
        if (!host.getCrossCraftDispatcher().canRetryRsLaunch(normalizedOutput)) {
            return;
        }

        // Logged at most once every 40 game ticks for this bridge and tag.
        BridgeCraftLog.aeToRsWarnRateLimited(host, "aeDemand",
                "AE pede craft RS: " + BridgeCraftLog.describe(key)
                        + " pedido=" + needed + " estoque=" + available + " faltam=" + missing, 40);

        final long craftAmount;
        final boolean launched;
        if (adapter != null) {
            long perCraft = Math.max(1, adapter.getPrimaryOutputAmount());
            // Adapter crafts round up to whole batches, so the amount can exceed the shortfall:
            // missing 10 with 4 per craft gives 3 batches and craftAmount 12.
            long batches = Math.max(1, (missing + perCraft - 1) / perCraft);
            craftAmount = perCraft * batches;
            launched = BridgeRsCraftLauncher.tryLaunchFromAdapter(host, adapter, batches, null);
        } else {
            // Without an adapter, the exact shortfall is handed to RS as a resource amount.
            craftAmount = missing;
            launched = BridgeRsCraftLauncher.launchForResource(host, normalizedOutput, missing);
        }

        // The amount is recorded only on a successful launch, so a failed launch leaves nothing
        // noted with the dispatcher.
        if (launched) {
            host.getCrossCraftDispatcher().noteRsCraftRequested(key, craftAmount);
        }
    }

    /**
     * Returns false when the bridge has no AE grid; otherwise it reports whether the AE crafting
     * service has an open request for the key.
     */
    static boolean aeAlreadyRequesting(StorageBridgeBlockEntity host, AEKey outputKey) {
        IGrid grid = host.getAeGrid();
        if (grid == null) {
            return false;
        }
        return grid.getCraftingService().isRequesting(outputKey);
    }
}
