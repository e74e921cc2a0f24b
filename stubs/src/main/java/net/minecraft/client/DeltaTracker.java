// Stand-in for the host (Minecraft): the frame's partial tick handed to HUD layers.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = new DeltaTracker() {};
}
