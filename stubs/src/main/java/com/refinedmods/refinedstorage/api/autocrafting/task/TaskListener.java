// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.autocrafting.task;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;

public interface TaskListener {
    void receivedExternalIteration(Pattern pattern, ExternalPatternSinkId id);
}
