// Stand-in for the host (RS2): a provider's tasks (no autocrafting engine here, so there are none).
package com.refinedmods.refinedstorage.api.network.impl.autocrafting;

import com.refinedmods.refinedstorage.api.autocrafting.status.TaskStatus;
import com.refinedmods.refinedstorage.api.autocrafting.task.*;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.autocrafting.*;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import java.util.List;

public class TaskContainer {
    public TaskContainer(PatternProvider provider) {
    }

    public void add(Task task, List<StorageNetworkComponent> storages) {
    }

    public void attachAll(StorageNetworkComponent storage) {
    }

    public void detachAll(StorageNetworkComponent storage) {
    }

    public List<Task> getAll() { return List.of(); }
    public List<TaskStatus> getStatuses() { return List.of(); }

    public void onAddedIntoContainer(ParentContainer parent) {
    }

    public void onRemovedFromContainer(ParentContainer parent) {
    }

    public void cancel(TaskId id) {
    }

    public void step(Network network, StepBehavior behavior, TaskListener listener) {
    }

    public long getAmount(ResourceKey resource) { return 0; }
}
