// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.autocrafting;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import java.util.List;

public record Ingredient(long amount, List<ResourceKey> inputs) {
}
