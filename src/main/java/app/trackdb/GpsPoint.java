/*
 * Immutable sample whose readings are all held as integer fields, with the units given by the
 * field names, plus two timestamps and a validity flag. equals and hashCode cover all nine fields,
 * so points are equal only when every reading, both times and the flag match. toString prints only
 * the point time and coordinates.
 */
package app.trackdb;

import java.util.Objects;

public final class GpsPoint {

    private final long pointTimeMs;

    private final long elapsedTimeMs;

    private final long latitudeE6;

    private final long longitudeE6;

    private final int altitudeMeters;

    private final int headingDegrees;

    private final int speedTenthKmh;

    private final int accuracyCm;

    /**
     * Stored as data only; because equals and hashCode include it, a valid and an invalid sample
     * with identical readings are different points.
     */
    private final boolean valid;

    public GpsPoint(long pointTimeMs, long elapsedTimeMs,
                    long latitudeE6, long longitudeE6,
                    int altitudeMeters, int headingDegrees,
                    int speedTenthKmh, int accuracyCm,
                    boolean valid) {

        this.pointTimeMs = pointTimeMs;
        this.elapsedTimeMs = elapsedTimeMs;
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
        this.altitudeMeters = altitudeMeters;
        this.headingDegrees = headingDegrees;
        this.speedTenthKmh = speedTenthKmh;
        this.accuracyCm = accuracyCm;
        this.valid = valid;
    }

    public int getAccuracyCm() {
        return accuracyCm;
    }

    public int getAltitudeMeters() {
        return altitudeMeters;
    }

    public long getElapsedTimeMs() {
        return elapsedTimeMs;
    }

    public int getHeadingDegrees() {
        return headingDegrees;
    }

    public long getLatitudeE6() {
        return latitudeE6;
    }

    public long getLongitudeE6() {
        return longitudeE6;
    }

    public long getPointTimeMs() {
        return pointTimeMs;
    }

    public int getSpeedTenthKmh() {
        return speedTenthKmh;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Field-by-field comparison of all nine values; instanceof also rejects null, and because the
     * class is final no subclass can break symmetry.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof GpsPoint)) {
            return false;
        }

        GpsPoint other = (GpsPoint) object;
        return pointTimeMs == other.pointTimeMs
                && elapsedTimeMs == other.elapsedTimeMs
                && latitudeE6 == other.latitudeE6
                && longitudeE6 == other.longitudeE6
                && altitudeMeters == other.altitudeMeters
                && headingDegrees == other.headingDegrees
                && speedTenthKmh == other.speedTenthKmh
                && accuracyCm == other.accuracyCm
                && valid == other.valid;
    }

    /**
     * Hashes the same nine fields that equals compares, so equal points always hash alike;
     * Objects.hash boxes each value into a new array on every call.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                pointTimeMs,
                elapsedTimeMs,
                latitudeE6,
                longitudeE6,
                altitudeMeters,
                headingDegrees,
                speedTenthKmh,
                accuracyCm,
                valid
        );
    }

    /**
     * Only the point time and coordinates are printed, so two unequal points, for example ones
     * differing in speed, can give the same string.
     */
    @Override
    public String toString() {
        return "GpsPoint{"
                + pointTimeMs + ","
                + latitudeE6 + ","
                + longitudeE6
                + "}";
    }

}
