// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.autocrafting.status;

import com.refinedmods.refinedstorage.api.autocrafting.task.*;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

public record TaskStatus(TaskInfo info, TaskState state) {
    public record TaskInfo(TaskId id, ResourceKey resource) {
    }
}
