// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.network;

public interface Network {
    <I> I getComponent(Class<I> type);
}
