// Stand-in for the host (Ender IO).
package com.enderio.enderio.api.conduits.connection.path;

public record SpeedAndTickRatePair(int speed, int tickRate) {
    public static ConnectionPathProperty<SpeedAndTickRatePair> minProperty(SpeedAndTickRatePair def) {
        return new ConnectionPathProperty<>(def, (a, b) -> a.getAdjustedSpeed(b.tickRate) <= b.speed ? a : b);
    }
    public int getAdjustedSpeed(int rate) { return speed * rate / tickRate; }
}
