/*
 * Announces pattern items found in the conduit's per-face containers to the autocrafting network,
 * runs the network's autocraft tasks, and pushes each pattern's inputs into the block next to the
 * conduit. refreshPatterns builds a pattern set and a pattern-to-face map, and syncPatterns diffs
 * that set against what was last announced to every parent container. onAddedIntoContainer and
 * onRemovedFromContainer replay the current set into a single parent. Tasks live in a
 * TaskContainer that setNetwork detaches from the old network and attaches to the new one, and
 * doWork steps it. insertAll returns SKIPPED until setWorldContext has supplied both a level and a
 * position.
 */
package br.com.torsania.trupemod.integration.enderio.rsconduit.autocrafter;

import br.com.torsania.trupemod.integration.storagebridge.craft.BridgeTaskContainerCompat;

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
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pattern provider node for the conduit: exposes the patterns found in the
 * conduit's face inventories to the network, runs autocraft tasks through a
 * {@link TaskContainer}, and pushes pattern inputs into the item handler of
 * the block adjacent to the face the pattern came from.
 */
public final class ConduitPatternProviderNode extends SimpleNetworkNode
        implements PatternProvider, TaskListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConduitPatternProviderNode.class);

    /**
     * One empty details object shared by every node and returned from getDetails.
     */
    private static final ExternalPatternSinkDetails DETAILS = new ExternalPatternSinkDetails() {};

    /**
     * Owned by this node and built with this node as its provider. It survives network changes
     * because setNetwork moves it rather than recreating it.
     */
    private final TaskContainer tasks;
    private final ExternalPatternSinkId sinkId;
    /**
     * Containers this node has joined. Every pattern add or remove and every taskAdded call fans
     * out to all of them.
     */
    private final Set<ParentContainer> parents = new HashSet<>();
    /**
     * The set last announced to the parents. It is always an immutable copy and is replaced as a
     * whole, never edited in place.
     */
    private Map<UUID, Pattern> currentPatterns = Map.of();
    /** Maps each pattern UUID to the face direction whose slot contains it. */
    private Map<UUID, Direction> patternFaceMap = Map.of();
    /**
     * Passed to each tasks.step call in doWork.
     */
    private StepBehavior stepBehavior = StepBehavior.DEFAULT;

    /**
     * Set only through setWorldContext. Both this and cachedPos must be non-null for insertAll to
     * reach a neighbouring block.
     */
    private @Nullable Level cachedLevel;
    private @Nullable BlockPos cachedPos;

    public ConduitPatternProviderNode() {
        super(0L);
        this.tasks = new TaskContainer(this);
        // Created once per node, so getId returns the same id for the node's whole lifetime.
        this.sinkId = ExternalPatternSinkId.create();
    }

    @Override
    public boolean isActive() {
        // Active whenever the node is attached to any network. No other condition is checked.
        return this.getNetwork() != null;
    }

    public void setWorldContext(@Nullable Level level, @Nullable BlockPos pos) {
        this.cachedLevel = level;
        this.cachedPos = pos;
    }

    @Override
    public void setNetwork(@Nullable Network network) {
        // The storage component is read from the old network before super.setNetwork replaces
        // this.network, so detaching works against the network the tasks were attached to.
        StorageNetworkComponent storage = this.network == null
                ? null
                : this.network.getComponent(StorageNetworkComponent.class);

        if (this.network != null) {
            try {
                // Failures are logged and not rethrown, so the network switch and the attach step
                // still run.
                BridgeTaskContainerCompat.detachAll(this.tasks, this.network, storage);
            } catch (Throwable t) {
                LOGGER.warn("[TrupeConduit] Failed to detach tasks from old network", t);
            }
        }

        // The order is detach from the old network, swap the reference, then attach to the new
        // one. Attaching before the swap would leave the tasks tied to both networks.
        super.setNetwork(network);

        if (network != null) {
            try {
                BridgeTaskContainerCompat.attachAll(this.tasks, network,
                        network.getComponent(StorageNetworkComponent.class));
            } catch (Throwable t) {
                LOGGER.warn("[TrupeConduit] Failed to attach tasks to new network", t);
            }
        }
    }

    @Override
    public void doWork() {
        super.doWork();
        Network network = this.getNetwork();
        if (network == null) return;
        try {
            // The whole task container is stepped once per doWork. Any throwable is logged, so one
            // failing task does not escape the node's tick.
            this.tasks.step(network, this.stepBehavior, this);
        } catch (Throwable t) {
            LOGGER.warn("[TrupeConduit] Error during task step", t);
        }
    }

    /**
     * With a null level the method returns at once and the announced patterns stay as they are.
     * For a non-empty stack, getPattern yields an Optional pattern, and a stack that throws is
     * skipped without a trace.
     */
    public void refreshPatterns(@Nullable Level level, Map<Direction, SimpleContainer> faceInventories) {
        if (level == null) return;
        Map<UUID, Pattern> next = new LinkedHashMap<>();
        Map<UUID, Direction> faceMap = new HashMap<>();
        for (Map.Entry<Direction, SimpleContainer> entry : faceInventories.entrySet()) {
            Direction face = entry.getKey();
            SimpleContainer faceInv = entry.getValue();
            for (int i = 0; i < faceInv.getContainerSize(); i++) {
                ItemStack stack = faceInv.getItem(i);
                if (stack.isEmpty()) continue;
                try {
                    RefinedStorageApi.INSTANCE.getPattern(stack, level).ifPresent(p -> {
                        // The first slot seen with a given pattern id wins both the pattern and
                        // its face. For example, if the same pattern sits on NORTH and on EAST, it
                        // maps to whichever face the map iterates first, and the later copy is
                        // ignored.
                        if (next.putIfAbsent(p.id(), p) == null) {
                            faceMap.put(p.id(), face);
                        }
                    });
                } catch (Throwable t) {
                    // ignore
                }
            }
        }
        this.syncPatterns(next, faceMap);
    }

    /**
     * Diffs against the announced set. Ids that are gone are removed from every parent, and new or
     * changed patterns are added. Unchanged ones are not touched. When both maps are equal, this
     * returns early.
     */
    private void syncPatterns(Map<UUID, Pattern> nextPatterns, Map<UUID, Direction> nextFaceMap) {
        if (nextPatterns.equals(this.currentPatterns) && nextFaceMap.equals(this.patternFaceMap)) return;
        // Patterns whose ids disappeared are withdrawn from every parent first.
        for (Pattern old : this.currentPatterns.values()) {
            if (!nextPatterns.containsKey(old.id())) {
                this.parents.forEach(p -> p.remove(this, old));
            }
        }
        for (Pattern next : nextPatterns.values()) {
            Pattern old = this.currentPatterns.get(next.id());
            // A pattern counts as changed when its id is unchanged but it is no longer equal to
            // the old one. It is removed and then re-added, so parents never hold two versions
            // under one id.
            if (!next.equals(old)) {
                if (old != null) {
                    this.parents.forEach(p -> p.remove(this, old));
                }
                this.parents.forEach(p -> p.add(this, next, 0));
            }
        }
        // Both maps are stored as immutable copies, so later edits by the caller cannot reach the
        // announced state.
        this.currentPatterns = Map.copyOf(nextPatterns);
        this.patternFaceMap = Map.copyOf(nextFaceMap);
    }

    /**
     * Withdraws every announced pattern from every parent and forgets the face mapping. The
     * parents set is kept, so a later refreshPatterns announces to the same containers again.
     */
    public void clearPatterns() {
        for (Pattern p : this.currentPatterns.values()) {
            this.parents.forEach(container -> container.remove(this, p));
        }
        this.currentPatterns = Map.of();
        this.patternFaceMap = Map.of();
    }

    @Override
    public void onAddedIntoContainer(ParentContainer parent) {
        // The parent is registered before the current patterns are replayed into it, so later
        // syncs also reach it.
        this.parents.add(parent);
        this.tasks.onAddedIntoContainer(parent);
        this.currentPatterns.values().forEach(p -> parent.add(this, p, 0));
    }

    @Override
    public void onRemovedFromContainer(ParentContainer parent) {
        // This runs in the reverse order of onAddedIntoContainer: patterns are withdrawn first,
        // then the tasks, and only then is the parent forgotten.
        this.currentPatterns.values().forEach(p -> parent.remove(this, p));
        this.tasks.onRemovedFromContainer(parent);
        this.parents.remove(parent);
    }

    /**
     * The task enters the container only while a network is attached. Parents are told about it
     * whether or not it was added.
     */
    public void addTask(Task task) {
        Network network = this.getNetwork();
        StorageNetworkComponent storage = network == null
                ? null
                : network.getComponent(StorageNetworkComponent.class);
        if (network != null) {
            try {
                BridgeTaskContainerCompat.add(this.tasks, task, network, storage);
            } catch (Throwable t) {
                LOGGER.warn("[TrupeConduit] Failed to add autocraft task", t);
            }
        }
        this.parents.forEach(p -> p.taskAdded(this, task));
    }

    public void cancelTask(TaskId taskId) {
        this.tasks.cancel(taskId);
    }

    public List<TaskStatus> getTaskStatuses() {
        return this.tasks.getStatuses();
    }

    public long getAmount(ResourceKey resource) {
        return this.tasks.getAmount(resource);
    }

    @Override
    public void receivedExternalIteration() {}

    @Override
    public void receivedExternalIteration(Pattern pattern, ExternalPatternSinkId id) {}

    /**
     * The target is the neighbour on the face the pattern came from. If that neighbour has no item
     * handler, or the pattern has no recorded face, the first neighbour that has one is used
     * instead.
     */
    @Override
    public ExternalPatternSink.Result insertAll(Pattern pattern,
                                                 Collection<ResourceAmount> resources,
                                                 Action action) {
        if (this.cachedLevel == null || this.cachedPos == null) {
            LOGGER.debug("[TrupeConduit] insertAll SKIPPED: no world context");
            return ExternalPatternSink.Result.SKIPPED;
        }

        Direction face = this.patternFaceMap.get(pattern.id());
        ResourceHandler<ItemResource> handler = null;

        // First try the face this pattern was pumped from
        if (face != null) {
            BlockPos machinePos = this.cachedPos.relative(face);
            // The capability is requested on the neighbour's side that faces the conduit, which is
            // the opposite of the face the conduit looks through.
            handler = this.cachedLevel.getCapability(Capabilities.Item.BLOCK, machinePos, face.getOpposite());
        }

        // Fallback: scan every face if the first attempt returned null
        if (handler == null) {
            // Direction.values() runs DOWN, UP, NORTH, SOUTH, WEST, EAST, so on a tie the lower
            // faces are chosen first.
            for (Direction d : Direction.values()) {
                BlockPos adjPos = this.cachedPos.relative(d);
                ResourceHandler<ItemResource> adjHandler = this.cachedLevel.getCapability(
                        Capabilities.Item.BLOCK, adjPos, d.getOpposite());
                if (adjHandler != null) {
                    handler = adjHandler;
                    face = d;
                    break;
                }
            }
        }

        if (handler == null) {
            LOGGER.debug("[TrupeConduit] insertAll SKIPPED: no item handler on any face at {}", this.cachedPos);
            return ExternalPatternSink.Result.SKIPPED;
        }

        return tryInsert(handler, resources, action);
    }

    /**
     * All resources must fit, or nothing goes in. Every insert happens inside one root
     * transaction, and an early return closes it without a commit, which rolls back the partial
     * inserts. For example, with 4 iron and 2 coal where only 1 coal fits, the iron is undone and
     * the result is SKIPPED. Any resource that is not an item also gives SKIPPED.
     */
    private ExternalPatternSink.Result tryInsert(ResourceHandler<ItemResource> handler,
                                                  Collection<ResourceAmount> resources,
                                                  Action action) {
        if (action == Action.SIMULATE) {
            // In simulate mode the transaction is never committed, so closing it discards every
            // insert and only the result is reported.
            try (Transaction tx = Transaction.openRoot()) {
                for (ResourceAmount ra : resources) {
                    if (!(ra.resource() instanceof com.refinedmods.refinedstorage.common.support.resource.ItemResource rsItem)) {
                        return ExternalPatternSink.Result.SKIPPED;
                    }
                    // The resource is built from a one-item stack. The amount to insert is passed
                    // separately to handler.insert.
                    ItemResource neoRes = ItemResource.of(rsItem.toItemStack(1));
                    int inserted = handler.insert(neoRes, (int) ra.amount(), tx);
                    if (inserted < ra.amount()) return ExternalPatternSink.Result.SKIPPED;
                }
                return ExternalPatternSink.Result.ACCEPTED;
            }
        } else {
            try (Transaction tx = Transaction.openRoot()) {
                for (ResourceAmount ra : resources) {
                    if (!(ra.resource() instanceof com.refinedmods.refinedstorage.common.support.resource.ItemResource rsItem)) {
                        return ExternalPatternSink.Result.SKIPPED;
                    }
                    ItemResource neoRes = ItemResource.of(rsItem.toItemStack(1));
                    int inserted = handler.insert(neoRes, (int) ra.amount(), tx);
                    if (inserted < ra.amount()) return ExternalPatternSink.Result.SKIPPED;
                }
                // The commit happens only after every resource was fully inserted.
                tx.commit();
                return ExternalPatternSink.Result.ACCEPTED;
            }
        }
    }

    @Override
    public ExternalPatternSinkId getId() {
        return this.sinkId;
    }

    @Override
    public ExternalPatternSinkDetails getDetails() {
        return DETAILS;
    }
}
