// Stand-in for the host (Refined Storage 2): an item, fluid or other resource kind.
package com.refinedmods.refinedstorage.api.resource;

public interface ResourceKey {
}
