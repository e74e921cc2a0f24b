// Stand-in for the host (RS2): a node that offers patterns to its network.
package com.refinedmods.refinedstorage.api.network.autocrafting;

import com.refinedmods.refinedstorage.api.autocrafting.task.*;

public interface PatternProvider extends ExternalPatternSink {
    void onAddedIntoContainer(ParentContainer parentContainer);
    void onRemovedFromContainer(ParentContainer parentContainer);
    void addTask(Task task);
    default void receivedExternalIteration() { }
}
