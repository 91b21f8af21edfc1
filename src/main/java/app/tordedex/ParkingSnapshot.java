package app.tordedex;

/**
 * The car's readings the bird view draws its guide lines and radar marks from: gear
 * (slotCount: 1 P, 2 R, 3 N, 4 D), speed (centerX), steering-wheel angle (centerY, degrees), the
 * time they were read (SystemClock.elapsedRealtimeNanos), the latest speed fix and the radar
 * distance of each sensor in centimetres (0 = nothing seen).
 */
public final class ParkingSnapshot {
    public final int slotCount;
    public final double centerX;
    public final double centerY;
    public final long timestamp;
    public final SpeedFix fix;
    public final int[] distances;

    public ParkingSnapshot(int slotCount, double centerX, double centerY, long timestamp, SpeedFix fix, int[] distances) {
        this.slotCount = slotCount;
        this.centerX = centerX;
        this.centerY = centerY;
        this.timestamp = timestamp;
        this.fix = fix;
        this.distances = distances == null ? new int[0] : distances.clone();
    }

    /** The distance a radar sensor (0-based) reports; 0 when it has none. */
    public int distanceAt(int sensor) {
        return sensor >= 0 && sensor < distances.length ? distances[sensor] : 0;
    }
}
