// Stand-in for the host (Refined Storage 2): who moves resources.
package com.refinedmods.refinedstorage.api.storage;

@FunctionalInterface
public interface Actor {
    String getName();
}
