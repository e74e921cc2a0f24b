/*
 * Mirrors a set of Refined Storage patterns onto every parent container this node joins and routes
 * the ingredients Refined Storage pushes for them to Applied Energistics. syncPatterns receives RS
 * patterns and AE pattern details under the same UUIDs. It adds, replaces or removes entries in
 * each parent, so the parents always hold the current set. When RS autocrafting calls insertAll
 * for one of these patterns, the matching AE pattern is looked up and the ingredients are inserted
 * into the AE grid. The dispatcher is then asked for an AE craft sized by the batch count. RS
 * tasks live in the TaskContainer, which is stepped on each work tick while the node is active,
 * and setNetwork moves them from the old network's storage to the new one.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import br.com.torsania.trupemod.integration.storagebridge.BridgeSnapshotCache;
import br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBlockEntity;
import br.com.torsania.trupemod.integration.storagebridge.ae.BridgeNativeAeAccess;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.status.TaskStatus;
import com.refinedmods.refinedstorage.api.autocrafting.task.ExternalPatternSink;
import com.refinedmods.refinedstorage.api.autocrafting.task.ExternalPatternSinkDetails;
import com.refinedmods.refinedstorage.api.autocrafting.task.ExternalPatternSinkId;
import com.refinedmods.refinedstorage.api.autocrafting.task.StepBehavior;
import com.refinedmods.refinedstorage.api.autocrafting.task.Task;
import com.refinedmods.refinedstorage.api.autocrafting.task.TaskId;
import com.refinedmods.refinedstorage.api.autocrafting.task.TaskListener;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.autocrafting.ParentContainer;
import com.refinedmods.refinedstorage.api.network.autocrafting.PatternProvider;
import com.refinedmods.refinedstorage.api.network.impl.autocrafting.TaskContainer;
import com.refinedmods.refinedstorage.api.network.impl.node.SimpleNetworkNode;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Ponta RS que espelha padroes AE na rede RS e delega a AE os crafts pedidos
 * por esses padroes.
 */
public final class BridgePatternNetworkNode extends SimpleNetworkNode implements PatternProvider, TaskListener {
    /**
     * Holds no state and is shared by every node; getDetails returns it.
     */
    private static final ExternalPatternSinkDetails DETAILS = new ExternalPatternSinkDetails() {
    };

    private final StorageBridgeBlockEntity host;
    private final BridgeCrossCraftDispatcher dispatcher;
    /**
     * The container is built with this node passed in, and it keeps the tasks across network
     * changes.
     */
    private final TaskContainer tasks = new TaskContainer(this);
    /**
     * Created once per node, so the id stays the same for the node's whole life; getId returns it.
     */
    private final ExternalPatternSinkId sinkId = ExternalPatternSinkId.create();
    /**
     * These are the containers this node is currently in; pattern changes and new tasks are
     * forwarded to each one.
     */
    private final Set<ParentContainer> parents = new HashSet<>();

    /**
     * Passed to tasks.step on each active work tick.
     */
    private StepBehavior stepBehavior = StepBehavior.DEFAULT;
    /**
     * Both maps are keyed by the pattern UUID, and insertAll finds the AE pattern with
     * pattern.id(). They start as empty immutable maps and are replaced only in syncPatterns.
     */
    private Map<UUID, Pattern> patterns = Map.of();
    private Map<UUID, IPatternDetails> aePatterns = Map.of();

    public BridgePatternNetworkNode(StorageBridgeBlockEntity host, BridgeCrossCraftDispatcher dispatcher) {
        super(2L);
        this.host = host;
        this.dispatcher = dispatcher;
    }

    /**
     * Diffs the old and new RS maps against each parent. Example: old {A, B}, next {B', C} with B'
     * unequal to B gives remove A, remove B, add B', add C, with each add at priority 0.
     */
    public void syncPatterns(Map<UUID, Pattern> nextPatterns, Map<UUID, IPatternDetails> nextAePatterns) {
        boolean patternsChanged = !Objects.equals(patterns, nextPatterns);
        boolean aeSourcesChanged = !Objects.equals(aePatterns, nextAePatterns);
        // When nothing changed, parents get no calls at all.
        if (!patternsChanged && !aeSourcesChanged) {
            return;
        }

        if (patternsChanged) {
            for (Pattern old : patterns.values()) {
                // A pattern whose id is missing from the new map is removed from every parent.
                if (!nextPatterns.containsKey(old.id())) {
                    parents.forEach(parent -> parent.remove(this, old));
                }
            }
            for (Pattern next : nextPatterns.values()) {
                Pattern old = patterns.get(next.id());
                // A missing old entry is null, so next.equals(null) is false and new ids are
                // added. A changed entry has its old version removed first, so a parent never
                // holds both versions.
                if (!next.equals(old)) {
                    if (old != null) {
                        parents.forEach(parent -> parent.remove(this, old));
                    }
                    parents.forEach(parent -> parent.add(this, next, 0));
                }
            }
            // Map.copyOf takes an immutable snapshot, so later changes to the caller's map do not
            // leak in. It throws on null keys or values.
            patterns = Map.copyOf(nextPatterns);
        }
        // The AE lookup is replaced even when only the AE side changed. That case sends no calls
        // to the parents.
        aePatterns = Map.copyOf(nextAePatterns);
    }

    @Override
    public void setNetwork(@Nullable Network network) {
        // The storage is read from the old network before super.setNetwork overwrites
        // this.network, because detachAll needs the old network's component.
        StorageNetworkComponent storage = this.network == null
                ? null
                : this.network.getComponent(StorageNetworkComponent.class);
        if (this.network != null) {
            BridgeTaskContainerCompat.detachAll(tasks, this.network, storage);
        }
        super.setNetwork(network);
        if (network != null) {
            BridgeTaskContainerCompat.attachAll(
                    tasks, network, network.getComponent(StorageNetworkComponent.class)
            );
        }
    }

    @Override
    public void doWork() {
        super.doWork();
        Network currentNetwork = getNetwork();
        // With no network or an inactive node, the tasks are left untouched until a later active
        // tick.
        if (currentNetwork == null || !isActive()) {
            return;
        }
        tasks.step(currentNetwork, stepBehavior, this);
    }

    /**
     * Registers the parent, hands it the tasks, and publishes every current pattern at priority 0,
     * then asks the host to refresh its craft patterns.
     */
    public void onAddedIntoContainer(ParentContainer parent) {
        parents.add(parent);
        tasks.onAddedIntoContainer(parent);
        patterns.values().forEach(pattern -> parent.add(this, pattern, 0));
        host.refreshCraftPatterns();
    }

    /**
     * Undoes onAddedIntoContainer in reverse order: patterns leave the parent first, and the
     * parent is dropped from the set last.
     */
    public void onRemovedFromContainer(ParentContainer parent) {
        patterns.values().forEach(pattern -> parent.remove(this, pattern));
        tasks.onRemovedFromContainer(parent);
        parents.remove(parent);
    }

    /**
     * Without a network, the host's RS storage component is used instead. The task is stored only
     * when a network or a storage exists, but every parent is told about it either way.
     */
    public void addTask(Task task) {
        Network currentNetwork = getNetwork();
        StorageNetworkComponent storage = currentNetwork == null
                ? host.getRsStorageComponent()
                : currentNetwork.getComponent(StorageNetworkComponent.class);
        if (currentNetwork != null || storage != null) {
            BridgeTaskContainerCompat.add(tasks, task, currentNetwork, storage);
        }
        parents.forEach(parent -> parent.taskAdded(this, task));
    }

    public void cancelTask(TaskId taskId) {
        tasks.cancel(taskId);
    }

    public void cancelAllTasks() {
        // Loops over a copy, so if cancelling changes the container's task collection, the
        // iteration is not disturbed.
        for (Task task : List.copyOf(tasks.getAll())) {
            tasks.cancel(task.getId());
        }
    }

    public List<TaskStatus> getTaskStatuses() {
        return tasks.getStatuses();
    }

    public long getAmount(ResourceKey resource) {
        return tasks.getAmount(resource);
    }

    public void receivedExternalIteration() {
    }

    public void receivedExternalIteration(Pattern pattern, ExternalPatternSinkId id) {
    }

    /**
     * Returns SKIPPED when the pattern has no AE mirror, there is no AE grid, the AE pattern has
     * no primary output, or AE already requests that output. Returns REJECTED when an ingredient
     * has no AE key or AE accepts less than the full amount. Otherwise returns ACCEPTED, and only
     * EXECUTE dispatches a craft.
     */
    public ExternalPatternSink.Result insertAll(
            Pattern pattern, Collection<ResourceAmount> resources, Action action
    ) {
        IPatternDetails aePattern = aePatterns.get(pattern.id());
        if (aePattern == null) {
            BridgeCraftLog.rsToAe(host, "insertAll", "ignorado: padrao AE nao espelhado nesta ponte");
            return ExternalPatternSink.Result.SKIPPED;
        }

        IGrid grid = host.getAeGrid();
        if (grid == null) {
            BridgeCraftLog.rsToAeWarn(host, "insertAll", "ignorado: grid AE indisponivel");
            return ExternalPatternSink.Result.SKIPPED;
        }

        GenericStack primary = aePattern.getPrimaryOutput();
        if (primary == null) {
            BridgeCraftLog.rsToAeWarn(host, "insertAll", "ignorado: receita AE sem saida primaria");
            return ExternalPatternSink.Result.SKIPPED;
        }

        BridgeRsTaskGuard.cancelConflictingTasks(host);
        if (BridgeCraftDependencies.aeAlreadyRequesting(host, primary.what())) {
            BridgeCraftLog.rsToAe(host, "insertAll",
                    "ignorado: AE ja pede " + BridgeCraftLog.describe(primary.what()));
            return ExternalPatternSink.Result.SKIPPED;
        }

        // Every ingredient is simulated first; RS EXECUTE then inserts them into AE (MODULATE), so
        // a rejection leaves nothing inserted.
        for (Actionable mode : action == Action.EXECUTE
                ? List.of(Actionable.SIMULATE, Actionable.MODULATE) : List.of(Actionable.SIMULATE)) {
            for (ResourceAmount resource : resources) {
                // A null key means the RS resource has no AE equivalent, which rejects the whole
                // insertion.
                AEKey key = BridgeSnapshotCache.toAeKey(resource.resource(), resource.amount());
                if (key == null) {
                    BridgeCraftLog.rsToAeWarn(host, "insertAll", "rejeitado: ingrediente desconhecido "
                            + BridgeCraftLog.describe(resource.resource()));
                    return ExternalPatternSink.Result.REJECTED;
                }
                long inserted = BridgeNativeAeAccess.insert(host, key, resource.amount(), mode);
                // A partial acceptance counts as a rejection. Example: 64 offered and 60 inserted
                // logs 60/64 and returns REJECTED.
                if (inserted < resource.amount()) {
                    BridgeCraftLog.rsToAeWarn(host, "insertAll", "rejeitado: AE nao aceitou "
                            + BridgeCraftLog.describe(key) + " (" + inserted + "/" + resource.amount() + ")");
                    return ExternalPatternSink.Result.REJECTED;
                }
            }
        }

        if (action == Action.EXECUTE) {
            long batches = calculateBatchCount(aePattern, resources);
            // Example: a primary output of 2 with 3 batches requests 6. The floor of 1 keeps a
            // zero-amount output from requesting nothing.
            long outputAmount = Math.max(1L, primary.amount() * batches);
            BridgeCraftLog.rsToAe(host, "insertAll", "RS delegou para AE: saida="
                    + BridgeCraftLog.describe(primary.what()) + " x" + outputAmount
                    + " lotes=" + batches + " ingredientes=" + BridgeCraftLog.describeIngredients(resources));
            dispatcher.requestAeCraft(aePattern, outputAmount, batches, resources);
        } else {
            BridgeCraftLog.rsToAe(host, "insertAll", "simulacao OK: saida="
                    + BridgeCraftLog.describe(primary.what()) + " ingredientes="
                    + BridgeCraftLog.describeIngredients(resources));
        }
        return ExternalPatternSink.Result.ACCEPTED;
    }

    /**
     * For each AE input, sums the RS resources that input accepts and divides by its multiplier,
     * then takes the minimum over inputs that received anything. Example: iron x2 and coal x1
     * inputs with 7 iron and 5 coal give 3 and 5, so 3 batches. Inputs that matched nothing are
     * ignored. If none matched, or the minimum is 0 (1 iron for an x2 input), the result is 1. A
     * resource valid for two inputs counts toward both.
     */
    private long calculateBatchCount(IPatternDetails aePattern, Collection<ResourceAmount> resources) {
        IPatternDetails.IInput[] inputs = aePattern.getInputs();
        if (inputs.length == 0) {
            return 1L;
        }
        long batches = Long.MAX_VALUE;
        for (IPatternDetails.IInput input : inputs) {
            // The floor of 1 keeps a zero or negative multiplier from dividing by zero.
            long multiplier = Math.max(1L, input.getMultiplier());
            long provided = 0L;
            for (ResourceAmount resource : resources) {
                AEKey key = BridgeSnapshotCache.toAeKey(resource.resource(), resource.amount());
                if (key != null && input.isValid(key, host.getLevel())) {
                    provided += resource.amount();
                }
            }
            if (provided > 0L) {
                batches = Math.min(batches, provided / multiplier);
            }
        }
        return batches == Long.MAX_VALUE ? 1L : Math.max(1L, batches);
    }

    /**
     * Returns the current immutable map itself; a later sync swaps in a new one and leaves this
     * one unchanged.
     */
    public Map<UUID, IPatternDetails> getAePatternLookup() {
        return aePatterns;
    }

    public ExternalPatternSinkId getId() {
        return sinkId;
    }

    public ExternalPatternSinkDetails getDetails() {
        return DETAILS;
    }
}
