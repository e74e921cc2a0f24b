// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.storage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.*;
import java.util.Collection;

public interface Storage {
    long insert(ResourceKey resource, long amount, Action action, Actor actor);
    long extract(ResourceKey resource, long amount, Action action, Actor actor);
    Collection<ResourceAmount> getAll();
}
