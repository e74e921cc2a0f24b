// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.autocrafting;

import java.util.UUID;

public record Pattern(UUID id, PatternLayout layout) {
}
