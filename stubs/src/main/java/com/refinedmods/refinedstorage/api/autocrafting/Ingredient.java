// Stand-in for the host (Refined Storage 2): an amount of any of the inputs.
package com.refinedmods.refinedstorage.api.autocrafting;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import java.util.List;

public record Ingredient(long amount, List<ResourceKey> inputs) {
}
