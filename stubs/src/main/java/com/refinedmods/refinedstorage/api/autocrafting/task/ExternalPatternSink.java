// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.autocrafting.task;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import java.util.Collection;

public interface ExternalPatternSink {
    Result insertAll(Pattern pattern, Collection<ResourceAmount> resources, Action action);
    ExternalPatternSinkId getId();
    default ExternalPatternSinkDetails getDetails() { return null; }

    enum Result { ACCEPTED, REJECTED, SKIPPED }
}
