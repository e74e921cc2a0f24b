// Stand-in for the host (RS2): an autocrafting task: crafts of one pattern still to run.
package com.refinedmods.refinedstorage.api.autocrafting.task;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import java.util.UUID;

public final class Task {
    public final Pattern pattern;
    public long crafts;
    private final TaskId id = new TaskId(UUID.randomUUID());

    public Task(Pattern pattern, long crafts) {
        this.pattern = pattern;
        this.crafts = crafts;
    }

    public TaskId getId() { return id; }
}
