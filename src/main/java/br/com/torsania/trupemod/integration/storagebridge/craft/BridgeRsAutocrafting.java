/*
 * Launches and checks Refined Storage autocrafting for an output on behalf of the bridge.
 * launchTask normalizes the key and consults the dispatcher's retry backoff. It then tries
 * ensureTask and falls back to startTask. Success on either path clears the backoff. An exception,
 * or neither call producing a task, marks the output failed, which blocks launches until the
 * cooldown passes. canFulfill only reads the network's statuses and maximum craftable amount.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBlockEntity;

import com.refinedmods.refinedstorage.api.autocrafting.calculation.CancellationToken;
import com.refinedmods.refinedstorage.api.autocrafting.task.TaskId;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;

import java.util.Optional;

final class BridgeRsAutocrafting {
    private BridgeRsAutocrafting() {
    }

    /**
     * Returns false without touching the backoff when RS autocrafting is absent, the output is
     * null, or the amount is not positive. It also returns false while the backoff still blocks
     * this output.
     */
    static boolean launchTask(StorageBridgeBlockEntity host, ResourceKey output, long amount) {
        AutocraftingNetworkComponent autocrafting = host.getRsAutocrafting();
        if (autocrafting == null || output == null || amount <= 0L) {
            return false;
        }
        // The key is normalized before the backoff lookup, so fuzzy variants share one cooldown
        // and one task.
        output = BridgeResourceKeys.normalize(output);
        if (!host.getCrossCraftDispatcher().canRetryRsLaunch(output)) {
            return false;
        }
        Actor actor = host.getBridgeActor();
        AutocraftingNetworkComponent.EnsureResult ensureResult;
        try {
            ensureResult = autocrafting.ensureTask(output, amount, actor, CancellationToken.NONE);
        } catch (RuntimeException error) {
            return handleLaunchFailure(host, output, amount, "ensureTask excecao: " + error.getMessage());
        }
        if (ensureTaskSucceeded(ensureResult)) {
            host.getCrossCraftDispatcher().clearRsLaunchBackoff(output);
            BridgeCraftLog.aeToRs(host, "rsTask", "RS task OK (ensure): "
                    + BridgeCraftLog.describe(output) + " x" + amount + " resultado=" + ensureResult);
            return true;
        }

        // This fallback runs only when ensureTask returned neither TASK_CREATED nor
        // TASK_ALREADY_RUNNING.
        Optional<TaskId> started;
        try {
            started = autocrafting.startTask(
                    output,
                    amount,
                    actor,
                    true,
                    CancellationToken.NONE
            );
        } catch (RuntimeException error) {
            return handleLaunchFailure(host, output, amount, "startTask excecao: " + error.getMessage());
        }
        if (started.isPresent()) {
            host.getCrossCraftDispatcher().clearRsLaunchBackoff(output);
            BridgeCraftLog.aeToRs(host, "rsTask", "RS task OK (start): "
                    + BridgeCraftLog.describe(output) + " x" + amount + " id=" + started.get());
            return true;
        }
        // The failure reason carries the ensure result, since startTask returned an empty Optional
        // and gives no reason of its own.
        return handleLaunchFailure(host, output, amount, "ensure=" + ensureResult);
    }

    /**
     * Starts the cooldown for the output and logs a rate-limited warning. It always returns false,
     * so callers can return its result directly.
     */
    private static boolean handleLaunchFailure(
            StorageBridgeBlockEntity host, ResourceKey output, long amount, String reason) {
        host.getCrossCraftDispatcher().markRsLaunchFailed(output);
        BridgeCraftLog.aeToRsWarnRateLimited(host, "rsTask", "RS task FALHOU: "
                + BridgeCraftLog.describe(output) + " x" + amount + " " + reason
                + " (retry em " + BridgeRsCraftBackoff.COOLDOWN_TICKS + " ticks)", 40);
        return false;
    }

    /**
     * A task already running for the output, or enough stock for RS to make the amount, counts as
     * fulfillable; the check starts no task. An exception counts as not.
     */
    static boolean canFulfill(StorageBridgeBlockEntity host, ResourceKey output, long amount) {
        AutocraftingNetworkComponent autocrafting = host.getRsAutocrafting();
        if (autocrafting == null || output == null || amount <= 0L) {
            return false;
        }
        output = BridgeResourceKeys.normalize(output);
        try {
            for (var status : autocrafting.getStatuses()) {
                // Compares with equals against the normalized key, so any running task for that
                // output returns true regardless of its amount.
                if (status.info().resource().equals(output)) {
                    return true;
                }
            }
            return autocrafting.getMaxAmount(output, CancellationToken.NONE) >= amount;
        } catch (RuntimeException error) {
            return false;
        }
    }

    /**
     * Only these two results count as success; any other result leads launchTask to try startTask.
     */
    private static boolean ensureTaskSucceeded(AutocraftingNetworkComponent.EnsureResult result) {
        return result == AutocraftingNetworkComponent.EnsureResult.TASK_CREATED
                || result == AutocraftingNetworkComponent.EnsureResult.TASK_ALREADY_RUNNING;
    }
}
