// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.autocrafting.task;

public interface ExternalPatternSink {
    enum Result { ACCEPTED, REJECTED, SKIPPED }
}
