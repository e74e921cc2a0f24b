// Stand-in for the host (Refined Storage 2).
package com.refinedmods.refinedstorage.api.autocrafting.task;

public interface ExternalPatternSinkDetails {
}
