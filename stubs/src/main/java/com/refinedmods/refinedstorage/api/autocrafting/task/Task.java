// Stand-in for the host (RS2): an autocrafting task (no autocrafting engine here, so none is started).
package com.refinedmods.refinedstorage.api.autocrafting.task;

import java.util.UUID;

public final class Task {
    private final TaskId id = new TaskId(UUID.randomUUID());

    public TaskId getId() { return id; }
}
