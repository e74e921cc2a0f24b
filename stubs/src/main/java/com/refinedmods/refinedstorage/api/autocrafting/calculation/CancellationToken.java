// Stand-in for the host (Refined Storage 2): calculations here are instant, so nothing cancels them.
package com.refinedmods.refinedstorage.api.autocrafting.calculation;

public final class CancellationToken {
    public static final CancellationToken NONE = new CancellationToken();
}
