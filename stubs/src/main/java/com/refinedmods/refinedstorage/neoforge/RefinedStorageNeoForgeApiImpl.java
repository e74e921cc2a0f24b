// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.neoforge;

import com.refinedmods.refinedstorage.neoforge.api.RefinedStorageNeoForgeApi;

public final class RefinedStorageNeoForgeApiImpl {
    public static final RefinedStorageNeoForgeApi INSTANCE = RefinedStorageNeoForgeApi.INSTANCE;
}
