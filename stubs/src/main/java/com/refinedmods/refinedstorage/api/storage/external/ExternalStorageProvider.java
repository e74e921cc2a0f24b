// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.storage.external;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.*;
import com.refinedmods.refinedstorage.api.storage.Actor;
import java.util.Iterator;

public interface ExternalStorageProvider {
    Iterator<ResourceAmount> iterator();
    long insert(ResourceKey resource, long amount, Action action, Actor actor);
    long extract(ResourceKey resource, long amount, Action action, Actor actor);
}
