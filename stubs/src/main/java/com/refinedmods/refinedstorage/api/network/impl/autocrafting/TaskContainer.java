// Stand-in for the host (Refined Storage 2): a provider's tasks; they listen to the inserts of the network storage.
package com.refinedmods.refinedstorage.api.network.impl.autocrafting;

import com.refinedmods.refinedstorage.api.autocrafting.status.TaskStatus;
import com.refinedmods.refinedstorage.api.autocrafting.task.*;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.autocrafting.*;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import java.util.*;

public class TaskContainer {
    private final PatternProvider provider;
    private final List<Task> tasks = new ArrayList<>();

    public TaskContainer(PatternProvider provider) { this.provider = provider; }

    public void add(Task task, List<StorageNetworkComponent> storages) {
        tasks.add(task);
        storages.forEach(s -> s.addListener(task));
    }

    public void attachAll(StorageNetworkComponent storage) { tasks.forEach(storage::addListener); }
    public void detachAll(StorageNetworkComponent storage) { tasks.forEach(storage::removeListener); }

    public List<Task> getAll() { return List.copyOf(tasks); }
    public List<TaskStatus> getStatuses() { return tasks.stream().map(Task::getStatus).toList(); }

    public void onAddedIntoContainer(ParentContainer parent) { tasks.forEach(t -> parent.taskAdded(provider, t)); }

    /** The network left behind is discarded whole here, so nothing is withdrawn from it. */
    public void onRemovedFromContainer(ParentContainer parent) {
    }

    public void cancel(TaskId id) {
        tasks.stream().filter(t -> t.getId().equals(id)).forEach(Task::cancel);
        tasks.removeIf(Task::isCompleted);
    }

    public void step(Network network, StepBehavior behavior, TaskListener listener) {
        for (Task task : List.copyOf(tasks)) {
            task.step(network, provider, behavior, listener);
            if (task.isCompleted()) {
                tasks.remove(task);
                network.getComponent(StorageNetworkComponent.class).removeListener(task);
            }
        }
    }

    public long getAmount(ResourceKey resource) { return tasks.stream().mapToLong(t -> t.getAmount(resource)).sum(); }
}
