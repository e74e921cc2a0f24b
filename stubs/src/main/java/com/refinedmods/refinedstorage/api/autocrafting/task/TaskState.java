// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.api.autocrafting.task;

public enum TaskState { RUNNING, COMPLETED }
