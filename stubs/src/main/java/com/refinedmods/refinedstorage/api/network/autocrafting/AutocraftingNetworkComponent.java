// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.network.autocrafting;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.calculation.CancellationToken;
import com.refinedmods.refinedstorage.api.autocrafting.status.TaskStatus;
import com.refinedmods.refinedstorage.api.autocrafting.task.TaskId;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import java.util.*;

public interface AutocraftingNetworkComponent {
    Set<Pattern> getPatterns();
    List<Pattern> getPatternsByOutput(ResourceKey output);
    PatternProvider getProviderByPattern(Pattern pattern);
    EnsureResult ensureTask(ResourceKey resource, long amount, Actor actor, CancellationToken cancellationToken);
    Optional<TaskId> startTask(ResourceKey resource, long amount, Actor actor, boolean notify, CancellationToken cancellationToken);
    long getMaxAmount(ResourceKey resource, CancellationToken cancellationToken);
    List<TaskStatus> getStatuses();
    void cancel(TaskId taskId);

    enum EnsureResult { MISSING_RESOURCES, TASK_ALREADY_RUNNING, TASK_CREATED }
}
