// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.autocrafting.calculation;

public final class CancellationToken {
    public static final CancellationToken NONE = new CancellationToken();
}
