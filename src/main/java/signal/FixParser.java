package signal;

/**
 * Reads the text of the location signal (1005) as the agent writes it: longitude, latitude (in
 * degrees), bearing, altitude (m), speed (0.1 km/h), fix time (ms), the valid and stale flags,
 * accuracy (m, or NaN) and whether the altitude is real, comma separated.
 */
public final class FixParser {
    private FixParser() {
    }

    /** The parsed fix, or null for a text that has too few fields or a bad number. */
    public static Fix parse(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length < 8) {
            return null;
        }
        try {
            long longitude = Math.round(Double.parseDouble(parts[0].trim()) * 1e6);
            long latitude = Math.round(Double.parseDouble(parts[1].trim()) * 1e6);
            int bearing = (int) Math.round(Double.parseDouble(parts[2].trim()));
            int altitude = (int) Math.round(Double.parseDouble(parts[3].trim()));
            String speedText = parts[4].trim();
            boolean hasSpeed = !speedText.isEmpty() && !"NaN".equals(speedText);
            float speed = hasSpeed ? Float.parseFloat(speedText) / 10.0F : Float.NaN;
            long timestamp = Long.parseLong(parts[5].trim());
            boolean valid = "1".equals(parts[6].trim());
            boolean stale = "1".equals(parts[7].trim());
            int accuracy = -1;
            if (parts.length > 8) {
                double meters = Double.parseDouble(parts[8].trim());
                if (!Double.isNaN(meters) && meters >= 0.0) {
                    accuracy = (int) Math.min(Integer.MAX_VALUE, Math.round(meters * 100.0));
                }
            }
            return new Fix(longitude, latitude, altitude, bearing, accuracy, timestamp, valid, stale,
                    speed, hasSpeed);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Coordinates in micro-degrees, altitude in m, accuracy in cm (-1 unknown), speed in km/h. */
    public static final class Fix {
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

        public Fix(long longitude, long latitude, int altitude, int bearing, int accuracy,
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
