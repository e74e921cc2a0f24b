/*
 * Cancels Refined Storage autocrafting tasks for outputs that AE can craft with its own patterns,
 * when RS also has a pattern for that output from the bridge's pattern provider. A resource counts
 * as natively crafted when AE's crafting service lists a pattern for it that is not an
 * RsPatternAdapter. cancelConflictingTasks sweeps both the network's tasks and the bridge node's
 * own tasks, while cancelBridgeTasksForOutput targets one output.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.stacks.AEKey;

import br.com.torsania.trupemod.integration.storagebridge.BridgeSnapshotCache;
import br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBlockEntity;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.status.TaskStatus;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;
import com.refinedmods.refinedstorage.api.network.autocrafting.PatternProvider;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.List;

/**
 * Cancela tasks RS conflitantes com receitas nativas AE.
 */
final class BridgeRsTaskGuard {

    private BridgeRsTaskGuard() {
    }

    static void cancelConflictingTasks(StorageBridgeBlockEntity host) {
        AutocraftingNetworkComponent autocrafting = host.getRsAutocrafting();
        if (autocrafting == null) {
            return;
        }
        PatternProvider bridgeProvider = host.getPatternNetworkNode();
        // Iterates a snapshot of the statuses, because cancel is called inside the loop.
        for (TaskStatus status : List.copyOf(autocrafting.getStatuses())) {
            ResourceKey resource = status.info().resource();
            if (shouldCancelTask(host, autocrafting, bridgeProvider, resource)) {
                autocrafting.cancel(status.info().id());
            }
        }
        // The bridge node's own tasks are cancelled for the same conflicting outputs only.
        for (TaskStatus status : host.getPatternNetworkNode().getTaskStatuses()) {
            if (shouldCancelTask(host, autocrafting, bridgeProvider, status.info().resource())) {
                host.getPatternNetworkNode().cancelTask(status.info().id());
            }
        }
    }

    /**
     * Only tasks whose resource equals the given output exactly are considered. Each one is then
     * cancelled under the same conflict rule as the full sweep.
     */
    static void cancelBridgeTasksForOutput(StorageBridgeBlockEntity host, ResourceKey output) {
        AutocraftingNetworkComponent autocrafting = host.getRsAutocrafting();
        if (autocrafting == null) {
            return;
        }
        PatternProvider bridgeProvider = host.getPatternNetworkNode();
        for (TaskStatus status : List.copyOf(autocrafting.getStatuses())) {
            if (!status.info().resource().equals(output)) {
                continue;
            }
            if (!shouldCancelTask(host, autocrafting, bridgeProvider, output)) {
                continue;
            }
            autocrafting.cancel(status.info().id());
        }
    }

    /**
     * Both conditions are required. AE must craft the resource natively, and at least one RS
     * pattern for it must be provided by the bridge node. Otherwise the task is kept.
     */
    static boolean shouldCancelTask(StorageBridgeBlockEntity host,
                                    AutocraftingNetworkComponent autocrafting,
                                    PatternProvider bridgeProvider,
                                    ResourceKey resource) {
        if (!isCraftedNativelyOnAe(host, resource)) {
            return false;
        }
        for (Pattern pattern : autocrafting.getPatternsByOutput(resource)) {
            if (autocrafting.getProviderByPattern(pattern) == bridgeProvider) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true on the first AE pattern for the resource that is not an RsPatternAdapter, so
     * adapter patterns alone do not count as native. Returns false without an AE grid or when the
     * resource has no AE key form.
     */
    static boolean isCraftedNativelyOnAe(StorageBridgeBlockEntity host, ResourceKey resource) {
        IGrid grid = host.getAeGrid();
        if (grid == null) {
            return false;
        }
        AEKey key = BridgeSnapshotCache.toAeKey(resource, 1L);
        if (key == null) {
            return false;
        }
        ICraftingService crafting = grid.getCraftingService();
        for (IPatternDetails details : crafting.getCraftingFor(key)) {
            if (!(details instanceof RsPatternAdapter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the AE key to its RS form and applies the same check. A key with no RS form yields
     * false.
     */
    static boolean isCraftedNativelyOnAe(StorageBridgeBlockEntity host, AEKey output) {
        ResourceKey resource = BridgeSnapshotCache.toResourceKey(output);
        if (resource == null) {
            return false;
        }
        return isCraftedNativelyOnAe(host, resource);
    }
}
