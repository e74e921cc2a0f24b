// Stand-in for the host (Refined Storage 2): one network's storage (its active storages by priority) and autocrafting.
package com.refinedmods.refinedstorage.api.network.impl;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.calculation.CancellationToken;
import com.refinedmods.refinedstorage.api.autocrafting.status.TaskStatus;
import com.refinedmods.refinedstorage.api.autocrafting.task.*;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.autocrafting.*;
import com.refinedmods.refinedstorage.api.network.impl.node.AbstractNetworkNode;
import com.refinedmods.refinedstorage.api.network.impl.node.externalstorage.ExternalStorageNetworkNode;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.*;
import com.refinedmods.refinedstorage.api.storage.*;
import java.util.*;

public final class NetworkImpl implements Network, StorageNetworkComponent, AutocraftingNetworkComponent, ParentContainer {
    public final List<AbstractNetworkNode> nodes = new ArrayList<>();
    private final Map<Pattern, PatternProvider> patterns = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Task> listeners = new ArrayList<>();

    @Override
    public <I> I getComponent(Class<I> type) { return type.cast(this); }

    private List<Storage> storages(boolean insert) {
        return nodes.stream().filter(n -> n instanceof ExternalStorageNetworkNode && n.isActive()).map(n -> (ExternalStorageNetworkNode) n)
                .sorted(Comparator.comparingInt(n -> -n.getStorageConfiguration().getPriority(insert))).map(ExternalStorageNetworkNode::getStorage).toList();
    }

    @Override
    public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
        long done = 0;
        for (Storage s : storages(true)) { done += done < amount ? s.insert(resource, amount - done, action, actor) : 0; }
        for (Task t : action == Action.EXECUTE && done > 0 ? List.copyOf(listeners) : List.<Task>of()) { t.onInserted(resource, done); }
        return done;
    }

    @Override
    public long extract(ResourceKey resource, long amount, Action action, Actor actor) {
        long done = 0;
        for (Storage s : storages(false)) { done += done < amount ? s.extract(resource, amount - done, action, actor) : 0; }
        return done;
    }

    @Override
    public Collection<ResourceAmount> getAll() {
        Map<ResourceKey, Long> all = new LinkedHashMap<>();
        storages(true).forEach(s -> s.getAll().forEach(a -> all.merge(a.resource(), a.amount(), Long::sum)));
        return all.entrySet().stream().map(e -> new ResourceAmount(e.getKey(), e.getValue())).toList();
    }

    @Override public void addListener(Task task) { listeners.add(task); }
    @Override public void removeListener(Task task) { listeners.remove(task); }

    @Override public Set<Pattern> getPatterns() { return new LinkedHashSet<>(patterns.keySet()); }

    @Override
    public List<Pattern> getPatternsByOutput(ResourceKey output) {
        return patterns.keySet().stream().filter(p -> perCraft(p, output) > 0).toList();
    }

    @Override public PatternProvider getProviderByPattern(Pattern pattern) { return patterns.get(pattern); }

    @Override
    public EnsureResult ensureTask(ResourceKey resource, long amount, Actor actor, CancellationToken token) {
        if (getStatuses().stream().anyMatch(s -> s.info().resource().equals(resource))) { return EnsureResult.TASK_ALREADY_RUNNING; }
        return startTask(resource, amount, actor, false, token).isPresent() ? EnsureResult.TASK_CREATED : EnsureResult.MISSING_RESOURCES;
    }

    /** One level: the first pattern whose ingredients for enough iterations are all in storage. */
    @Override
    public Optional<TaskId> startTask(ResourceKey resource, long amount, Actor actor, boolean notify, CancellationToken token) {
        Map<ResourceKey, Long> stock = new LinkedHashMap<>();
        getAll().forEach(a -> stock.put(a.resource(), a.amount()));
        for (Pattern p : getPatternsByOutput(resource)) {
            long runs = (amount + perCraft(p, resource) - 1) / perCraft(p, resource);
            if (p.layout().ingredients().stream().allMatch(i -> i.inputs().stream().anyMatch(k -> stock.getOrDefault(k, 0L) >= i.amount() * runs))) {
                Task task = new Task(p, resource, amount, runs);
                patterns.get(p).addTask(task);
                return Optional.of(task.getId());
            }
        }
        return Optional.empty();
    }

    private static long perCraft(Pattern p, ResourceKey output) {
        return p.layout().outputs().stream().filter(o -> o.resource().equals(output)).mapToLong(ResourceAmount::amount).sum();
    }

    @Override
    public List<TaskStatus> getStatuses() { return tasks.stream().map(Task::getStatus).filter(s -> s.state() != TaskState.COMPLETED).toList(); }

    @Override
    public void cancel(TaskId id) { tasks.stream().filter(t -> t.getId().equals(id)).forEach(Task::cancel); }

    @Override public void add(PatternProvider provider, Pattern pattern, int priority) { patterns.put(pattern, provider); }
    @Override public void remove(PatternProvider provider, Pattern pattern) { patterns.remove(pattern, provider); }

    @Override
    public void taskAdded(PatternProvider provider, Task task) {
        if (!tasks.contains(task)) { tasks.add(task); }
    }
}
