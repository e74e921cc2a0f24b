// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.core;

public enum Action { SIMULATE, EXECUTE }
