// Stand-in for the host (RS2): a provider's tasks; a step pushes one craft's inputs from storage into the provider's sink.
package com.refinedmods.refinedstorage.api.network.impl.autocrafting;

import com.refinedmods.refinedstorage.api.autocrafting.status.TaskStatus;
import com.refinedmods.refinedstorage.api.autocrafting.task.*;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.autocrafting.*;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.*;
import com.refinedmods.refinedstorage.api.storage.Actor;
import java.util.*;

public class TaskContainer {
    private static final Actor ACTOR = () -> "autocrafting";
    private final PatternProvider provider;
    private final List<Task> tasks = new ArrayList<>();

    public TaskContainer(PatternProvider provider) { this.provider = provider; }

    public void add(Task task, List<StorageNetworkComponent> storages) { tasks.add(task); }

    public void attachAll(StorageNetworkComponent storage) {
    }

    public void detachAll(StorageNetworkComponent storage) {
    }

    public List<Task> getAll() { return List.copyOf(tasks); }
    /**
     * Gives an empty list even while tasks are held, where RS2 reports one status per task.
     */
    public List<TaskStatus> getStatuses() { return List.of(); }

    public void onAddedIntoContainer(ParentContainer parent) {
    }

    public void onRemovedFromContainer(ParentContainer parent) {
    }

    public void cancel(TaskId id) { tasks.stream().filter(t -> t.getId().equals(id)).forEach(t -> t.crafts = 0); }

    /** Each task: if storage holds one craft's inputs and the sink takes them all, they leave storage. */
    public void step(Network network, StepBehavior behavior, TaskListener listener) {
        StorageNetworkComponent storage = network.getComponent(StorageNetworkComponent.class);
        tasks.removeIf(t -> t.crafts <= 0); // cancelled
        for (Task t : List.copyOf(tasks)) {
            List<ResourceAmount> in = t.pattern.layout().ingredients().stream().map(i -> new ResourceAmount(i.inputs().get(0), i.amount())).toList();
            if (in.stream().allMatch(r -> storage.extract(r.resource(), r.amount(), Action.SIMULATE, ACTOR) >= r.amount())
                    && provider.insertAll(t.pattern, in, Action.EXECUTE) == ExternalPatternSink.Result.ACCEPTED) {
                in.forEach(r -> storage.extract(r.resource(), r.amount(), Action.EXECUTE, ACTOR));
                listener.receivedExternalIteration(t.pattern, provider.getId());
                if (--t.crafts <= 0) { tasks.remove(t); }
            }
        }
    }

    public long getAmount(ResourceKey resource) { return 0; }
}
