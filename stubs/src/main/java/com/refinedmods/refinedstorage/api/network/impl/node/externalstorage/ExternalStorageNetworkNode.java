// Stand-in for the host (RS2): exposes a provider; RS sees the contents found by the last detectChanges.
package com.refinedmods.refinedstorage.api.network.impl.node.externalstorage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.impl.node.AbstractNetworkNode;
import com.refinedmods.refinedstorage.api.network.impl.storage.StorageConfiguration;
import com.refinedmods.refinedstorage.api.resource.*;
import com.refinedmods.refinedstorage.api.storage.*;
import com.refinedmods.refinedstorage.api.storage.external.ExternalStorageProvider;
import com.refinedmods.refinedstorage.api.storage.tracked.TrackedStorageRepository;
import java.util.*;
import java.util.function.LongSupplier;

public class ExternalStorageNetworkNode extends AbstractNetworkNode {
    private final StorageConfiguration configuration = new StorageConfiguration();
    private final Map<ResourceKey, Long> cache = new LinkedHashMap<>();
    private ExternalStorageProvider provider;
    private final Storage storage = new Storage() {
        @Override
        public long insert(ResourceKey r, long amount, Action action, Actor actor) {
            return track(r, provider == null ? 0 : provider.insert(r, amount, action, actor), action);
        }

        @Override
        public long extract(ResourceKey r, long amount, Action action, Actor actor) {
            return -track(r, provider == null ? 0 : -provider.extract(r, amount, action, actor), action);
        }

        @Override
        public Collection<ResourceAmount> getAll() {
            return cache.entrySet().stream().map(e -> new ResourceAmount(e.getKey(), e.getValue())).toList();
        }
    };

    /**
     * Both arguments are ignored here, so the node draws no energy; in RS2 the node uses this
     * amount each tick while it is active.
     */
    public ExternalStorageNetworkNode(long energyUsage, LongSupplier clock) {
    }

    /**
     * The setters on this configuration do nothing here, so access mode and priorities never
     * apply; RS2 filters and orders storages by them.
     */
    public StorageConfiguration getStorageConfiguration() { return configuration; }

    /** Change tracking is not shown here. */
    public void setTrackingRepository(TrackedStorageRepository repository) {
    }

    public void initialize(ExternalStorageProvider newProvider) {
        provider = newProvider;
        cache.clear();
    }

    public boolean detectChanges() {
        Map<ResourceKey, Long> now = new LinkedHashMap<>();
        if (provider != null) { provider.iterator().forEachRemaining(a -> now.merge(a.resource(), a.amount(), Long::sum)); }
        boolean changed = !now.equals(cache);
        cache.clear();
        cache.putAll(now);
        return changed;
    }

    public Storage getStorage() { return storage; }

    private long track(ResourceKey r, long delta, Action action) {
        if (action == Action.EXECUTE && delta != 0 && cache.merge(r, delta, Long::sum) <= 0) { cache.remove(r); }
        return delta;
    }
}
