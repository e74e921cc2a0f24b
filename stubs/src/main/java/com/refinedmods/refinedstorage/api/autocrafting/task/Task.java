// Stand-in for the host (Refined Storage 2): a task pushes ingredient batches to a sink; done once its output entered the network.
package com.refinedmods.refinedstorage.api.autocrafting.task;

import com.refinedmods.refinedstorage.api.autocrafting.*;
import com.refinedmods.refinedstorage.api.autocrafting.status.TaskStatus;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.*;
import com.refinedmods.refinedstorage.api.storage.Actor;
import java.util.*;

public final class Task {
    private static final Actor ACTOR = () -> "autocrafting";
    private final TaskId id = new TaskId(UUID.randomUUID());
    private final Pattern pattern;
    private final ResourceKey resource;
    private final long amount;
    private long iterations;
    private long received;
    private TaskState state = TaskState.READY;

    public Task(Pattern pattern, ResourceKey resource, long amount, long iterations) {
        this.pattern = pattern;
        this.resource = resource;
        this.amount = amount;
        this.iterations = iterations;
    }

    public TaskId getId() { return id; }
    public TaskStatus getStatus() { return new TaskStatus(new TaskStatus.TaskInfo(id, resource, amount), state); }

    /** Host: something was inserted into the network; the task's output counts as received. */
    public void onInserted(ResourceKey r, long n) {
        if (r.equals(resource)) { received += n; }
    }

    public long getAmount(ResourceKey r) { return r.equals(resource) && state != TaskState.COMPLETED ? Math.max(0, amount - received) : 0; }

    public void cancel() { state = TaskState.COMPLETED; }

    public void step(Network network, ExternalPatternSink sink, StepBehavior behavior, TaskListener listener) {
        StorageNetworkComponent storage = network.getComponent(StorageNetworkComponent.class);
        for (int i = 0; i < behavior.getSteps(pattern) && iterations > 0 && state != TaskState.COMPLETED; i++) {
            state = TaskState.RUNNING;
            List<ResourceAmount> batch = new ArrayList<>();
            for (Ingredient in : pattern.layout().ingredients()) {
                ResourceKey option = in.inputs().stream()
                        .filter(k -> storage.extract(k, in.amount(), Action.SIMULATE, ACTOR) == in.amount()).findFirst().orElse(null);
                if (option == null) {
                    giveBack(storage, batch);
                    return;
                }
                batch.add(new ResourceAmount(option, storage.extract(option, in.amount(), Action.EXECUTE, ACTOR)));
            }
            if (sink.insertAll(pattern, batch, Action.EXECUTE) != ExternalPatternSink.Result.ACCEPTED) {
                giveBack(storage, batch);
                return;
            }
            iterations--;
            listener.receivedExternalIteration(pattern, sink.getId());
        }
        if (iterations == 0 && received >= amount) { state = TaskState.COMPLETED; }
    }

    public boolean isCompleted() { return state == TaskState.COMPLETED; }

    private static void giveBack(StorageNetworkComponent storage, List<ResourceAmount> batch) {
        batch.forEach(a -> storage.insert(a.resource(), a.amount(), Action.EXECUTE, ACTOR));
    }
}
