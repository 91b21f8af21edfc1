package position;

/** The host's last known location, read from the location signal; null when none is known. */
public final class FisheyeState {
    public volatile Location current;

    /** Coordinates in micro-degrees, altitude in m, accuracy in cm, speed in km/h. */
    public static final class Location {
        public final long longitude;
        public final long latitude;
        public final int altitude;
        public final int bearing;
        public final int accuracy;
        public final long timestamp;
        public final boolean valid;
        public final boolean stale;
        public final float speed;
        public final boolean hasSpeed;

        public Location(long longitude, long latitude, int altitude, int bearing, int accuracy,
                        long timestamp, boolean valid, boolean stale, float speed, boolean hasSpeed) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.altitude = altitude;
            this.bearing = bearing;
            this.accuracy = accuracy;
            this.timestamp = timestamp;
            this.valid = valid;
            this.stale = stale;
            this.speed = speed;
            this.hasSpeed = hasSpeed;
        }
    }
}
