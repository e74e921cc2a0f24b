// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.storage;

public enum AccessMode { INSERT_EXTRACT }
