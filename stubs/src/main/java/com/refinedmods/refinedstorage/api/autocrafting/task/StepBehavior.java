// Stand-in for the host (Refined Storage 2): how many pattern iterations a task runs per step.
package com.refinedmods.refinedstorage.api.autocrafting.task;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;

public interface StepBehavior {
    StepBehavior DEFAULT = new StepBehavior() { };

    default int getSteps(Pattern pattern) { return 1; }
}
