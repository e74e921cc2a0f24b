// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.storage;

@FunctionalInterface
public interface Actor {
    String getName();
}
