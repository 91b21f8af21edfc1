package app.tordedex;

/**
 * A speed reading and a driving-direction reading with the times they were taken
 * (SystemClock.elapsedRealtimeNanos); a time of 0 means none was taken.
 */
public final class SpeedFix {
    public final double speed;
    public final long timeNanos;
    /** 1 forward, -1 backward, 0 unknown. */
    public final int direction;
    public final long directionTime;

    public SpeedFix(double speed, long timeNanos, int direction, long directionTime) {
        this.speed = speed;
        this.timeNanos = timeNanos;
        this.direction = direction;
        this.directionTime = directionTime;
    }
}
