// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.common.api.support.network.item;

public interface NetworkItemPlayerValidator {
    record PlayerCoordinates() { }
}
