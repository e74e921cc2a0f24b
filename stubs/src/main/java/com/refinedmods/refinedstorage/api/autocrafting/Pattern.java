// Stand-in for the host (Refined Storage 2).
package com.refinedmods.refinedstorage.api.autocrafting;

import java.util.UUID;

public record Pattern(UUID id, PatternLayout layout) {
}
