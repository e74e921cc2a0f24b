// Stand-in for the host (RS2): one network's storage (its active storages, in order) and patterns (no autocrafting engine).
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
    public EnsureResult ensureTask(ResourceKey resource, long amount, Actor actor, CancellationToken token) { return EnsureResult.MISSING_RESOURCES; }

    /** Nothing is crafted here. */
    @Override
    public Optional<TaskId> startTask(ResourceKey resource, long amount, Actor actor, boolean notify, CancellationToken token) { return Optional.empty(); }

    @Override public List<TaskStatus> getStatuses() { return List.of(); }

    @Override
    public void cancel(TaskId id) {
    }

    @Override public void add(PatternProvider provider, Pattern pattern, int priority) { patterns.put(pattern, provider); }
    @Override public void remove(PatternProvider provider, Pattern pattern) { patterns.remove(pattern, provider); }

    @Override
    public void taskAdded(PatternProvider provider, Task task) {
    }
}
