// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.network.autocrafting;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.task.Task;

public interface ParentContainer {
    void add(PatternProvider provider, Pattern pattern, int priority);
    void remove(PatternProvider provider, Pattern pattern);
    void taskAdded(PatternProvider provider, Task task);
}
