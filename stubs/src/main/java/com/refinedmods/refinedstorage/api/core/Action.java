// Stand-in for the host (Refined Storage 2).
package com.refinedmods.refinedstorage.api.core;

public enum Action { SIMULATE, EXECUTE }
