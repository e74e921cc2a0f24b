// Stand-in for the host (Refined Storage 2).
package com.refinedmods.refinedstorage.api.storage;

public enum AccessMode { INSERT_EXTRACT }
