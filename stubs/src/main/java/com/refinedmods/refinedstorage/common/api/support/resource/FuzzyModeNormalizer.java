// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.common.api.support.resource;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;

public interface FuzzyModeNormalizer {
    ResourceKey normalize();
}
