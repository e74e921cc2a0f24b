// Stand-in for the host (RS2): one network's storage (its active storages, in order), patterns and tasks.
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

    /**
     * Every type is answered by this object, so a type it does not implement throws
     * ClassCastException; RS2 instead returns the component registered for that type.
     */
    @Override
    public <I> I getComponent(Class<I> type) { return type.cast(this); }

    private List<Storage> storages() {
        return nodes.stream().filter(n -> n instanceof ExternalStorageNetworkNode && n.isActive()).map(n -> ((ExternalStorageNetworkNode) n).getStorage()).toList();
    }

    @Override
    public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
        long done = 0;
        for (Storage s : storages()) { done += done < amount ? s.insert(resource, amount - done, action, actor) : 0; }
        return done;
    }

    @Override
    public long extract(ResourceKey resource, long amount, Action action, Actor actor) {
        long done = 0;
        for (Storage s : storages()) { done += done < amount ? s.extract(resource, amount - done, action, actor) : 0; }
        return done;
    }

    @Override
    public Collection<ResourceAmount> getAll() {
        Map<ResourceKey, Long> all = new LinkedHashMap<>();
        storages().forEach(s -> s.getAll().forEach(a -> all.merge(a.resource(), a.amount(), Long::sum)));
        return all.entrySet().stream().map(e -> new ResourceAmount(e.getKey(), e.getValue())).toList();
    }

    @Override public Set<Pattern> getPatterns() { return new LinkedHashSet<>(patterns.keySet()); }

    @Override
    public List<Pattern> getPatternsByOutput(ResourceKey output) {
        return patterns.keySet().stream().filter(p -> p.layout().outputs().stream().anyMatch(o -> o.resource().equals(output))).toList();
    }

    @Override public PatternProvider getProviderByPattern(Pattern pattern) { return patterns.get(pattern); }

    @Override
    public EnsureResult ensureTask(ResourceKey resource, long amount, Actor actor, CancellationToken token) {
        if (getStatuses().stream().anyMatch(s -> s.info().resource().equals(resource))) { return EnsureResult.TASK_ALREADY_RUNNING; }
        return startTask(resource, amount, actor, false, token).isPresent() ? EnsureResult.TASK_CREATED : EnsureResult.MISSING_RESOURCES;
    }

    /** One level: the first pattern whose ingredients for all its crafts are in storage. */
    @Override
    public Optional<TaskId> startTask(ResourceKey resource, long amount, Actor actor, boolean notify, CancellationToken token) {
        for (Pattern p : getPatternsByOutput(resource)) {
            long per = p.layout().outputs().stream().filter(o -> o.resource().equals(resource)).findFirst().get().amount(), crafts = (amount + per - 1) / per;
            // Only the first input of each ingredient is checked here, so alternative inputs are
            // never tried, unlike RS2's calculation.
            if (p.layout().ingredients().stream().allMatch(i -> extract(i.inputs().get(0), i.amount() * crafts, Action.SIMULATE, actor) == i.amount() * crafts)) {
                Task task = new Task(p, crafts);
                patterns.get(p).addTask(task);
                return Optional.of(task.getId());
            }
        }
        return Optional.empty();
    }

    /** The most one pattern makes from what storage holds now; nothing starts. */
    @Override
    public long getMaxAmount(ResourceKey resource, CancellationToken token) {
        return getPatternsByOutput(resource).stream().mapToLong(p -> p.layout().ingredients().stream()
                .mapToLong(i -> extract(i.inputs().get(0), Long.MAX_VALUE, Action.SIMULATE, null) / i.amount()).min().orElse(0)
                * p.layout().outputs().stream().filter(o -> o.resource().equals(resource)).findFirst().get().amount()).max().orElse(0);
    }

    @Override
    public List<TaskStatus> getStatuses() {
        tasks.removeIf(t -> t.crafts <= 0);
        return tasks.stream().map(t -> new TaskStatus(new TaskStatus.TaskInfo(t.getId(), t.pattern.layout().outputs().get(0).resource()), TaskState.RUNNING)).toList();
    }

    @Override
    public void cancel(TaskId id) { tasks.stream().filter(t -> t.getId().equals(id)).forEach(t -> t.crafts = 0); }

    @Override public void add(PatternProvider provider, Pattern pattern, int priority) { patterns.put(pattern, provider); }
    @Override public void remove(PatternProvider provider, Pattern pattern) { patterns.remove(pattern, provider); }

    @Override
    public void taskAdded(PatternProvider provider, Task task) { tasks.add(task); }
}
