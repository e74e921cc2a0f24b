// Stand-in for the host (Refined Storage 2): a network of connected nodes and its components.
package com.refinedmods.refinedstorage.api.network;

public interface Network {
    <I> I getComponent(Class<I> type);
}
