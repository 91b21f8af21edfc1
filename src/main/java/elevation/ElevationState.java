package elevation;

import app.trackdb.GpsPoint;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Elevation accumulator of one trip. GPS altitudes are smoothed by the median of the last five
 * accepted samples; ascent and descent grow only once the smoothed altitude has moved at least
 * THRESHOLD_METERS from the last counted level, so GPS noise does not add up. At most one sample is
 * accepted per SAMPLE_INTERVAL_MS, and coverage is the share of the trip those samples stand for.
 * The whole state fits the blob that PersistentTelemetryHost restores.
 */
public final class ElevationState {
    public static final int CODEC_VERSION = 1;
    public static final int WINDOW = 5;
    public static final long SAMPLE_INTERVAL_MS = 10_000L;
    /** GPS silence longer than this starts the median window afresh and counts as a gap. */
    public static final long GAP_MS = 60_000L;
    public static final int THRESHOLD_METERS = 3;
    /** Fixes less accurate than this (in cm) are rejected. */
    public static final int MAX_ACCURACY_CM = 5_000;
    public static final int MIN_ALTITUDE = -500;
    public static final int MAX_ALTITUDE = 9_000;

    public static final int QUALITY_GAPS = 1;
    public static final int QUALITY_MANY_REJECTED = 2;
    public static final int QUALITY_LOW_COVERAGE = 4;

    public final long tripId;
    public final long startWallMs;
    public long endWallMs;
    public final int source;

    public int windowSize;
    public int windowIndex;
    public final int[] altitudeWindow = new int[WINDOW];
    public long lastSampleWallMs;
    public long lastSampleElapsedMs;
    public long lastGpsWallMs;
    public int minAltitude;
    public int maxAltitude;
    public int startAltitude;
    public int lastAltitude;
    public int ascent;
    public int descent;
    public int sampleCount;
    public int gpsSampleCount;
    public int rejectedCount;
    public int gapCount;

    public ElevationState(long tripId, long startWallMs, long endWallMs, int source) {
        this.tripId = tripId;
        this.startWallMs = startWallMs;
        this.endWallMs = endWallMs;
        this.source = source;
    }

    /** Takes one GPS point; always returns true so a stream of points goes on to the end. */
    public boolean onPoint(GpsPoint point) {
        gpsSampleCount++;
        long time = point.getPointTimeMs();
        int altitude = point.getAltitudeMeters();
        if (!point.isValid() || point.getAccuracyCm() > MAX_ACCURACY_CM
                || altitude < MIN_ALTITUDE || altitude > MAX_ALTITUDE) {
            rejectedCount++;
            return true;
        }
        if (lastGpsWallMs > 0L && time - lastGpsWallMs > GAP_MS) {
            gapCount++;
            windowSize = 0;
            windowIndex = 0;
        }
        lastGpsWallMs = Math.max(lastGpsWallMs, time);
        if (sampleCount > 0 && time - lastSampleWallMs < SAMPLE_INTERVAL_MS) {
            return true;
        }
        altitudeWindow[windowIndex] = altitude;
        windowIndex = (windowIndex + 1) % WINDOW;
        if (windowSize < WINDOW) {
            windowSize++;
        }
        int smoothed = median();
        if (sampleCount == 0) {
            startAltitude = smoothed;
            lastAltitude = smoothed;
            minAltitude = smoothed;
            maxAltitude = smoothed;
        } else {
            minAltitude = Math.min(minAltitude, smoothed);
            maxAltitude = Math.max(maxAltitude, smoothed);
            int delta = smoothed - lastAltitude;
            if (delta >= THRESHOLD_METERS) {
                ascent += delta;
                lastAltitude = smoothed;
            } else if (delta <= -THRESHOLD_METERS) {
                descent -= delta;
                lastAltitude = smoothed;
            }
        }
        sampleCount++;
        lastSampleWallMs = time;
        lastSampleElapsedMs = point.getElapsedTimeMs();
        return true;
    }

    private int median() {
        int[] sorted = new int[windowSize];
        // The filled slots are the first windowSize ones until the ring wraps, then all of them.
        System.arraycopy(altitudeWindow, 0, sorted, 0, windowSize);
        java.util.Arrays.sort(sorted);
        return sorted[windowSize / 2];
    }

    /** Share of the trip, in permille, that the accepted samples stand for. */
    public int coveragePermille() {
        long duration = endWallMs - startWallMs;
        if (duration <= 0L) {
            return sampleCount > 0 ? 1000 : 0;
        }
        long covered = Math.min(duration, sampleCount * SAMPLE_INTERVAL_MS);
        return (int) (covered * 1000L / duration);
    }

    public Snapshot snapshot(boolean closed) {
        int coverage = coveragePermille();
        int flags = 0;
        if (gapCount > 0) {
            flags |= QUALITY_GAPS;
        }
        if (rejectedCount > sampleCount) {
            flags |= QUALITY_MANY_REJECTED;
        }
        if (coverage < 500) {
            flags |= QUALITY_LOW_COVERAGE;
        }
        return new Snapshot(this, coverage, flags, closed ? null : encode());
    }

    /** The layout PersistentTelemetryHost reads back when an open trip resumes. */
    public byte[] encode() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(CODEC_VERSION);
            out.writeLong(tripId);
            out.writeLong(startWallMs);
            out.writeLong(endWallMs);
            out.writeInt(source);
            out.writeInt(windowSize);
            out.writeInt(windowIndex);
            for (int value : altitudeWindow) {
                out.writeInt(value);
            }
            out.writeLong(lastSampleWallMs);
            out.writeLong(lastSampleElapsedMs);
            out.writeLong(lastGpsWallMs);
            out.writeInt(minAltitude);
            out.writeInt(maxAltitude);
            out.writeInt(startAltitude);
            out.writeInt(lastAltitude);
            out.writeInt(ascent);
            out.writeInt(descent);
            out.writeInt(sampleCount);
            out.writeInt(gpsSampleCount);
            out.writeInt(rejectedCount);
            out.writeInt(gapCount);
        } catch (IOException impossible) {
            throw new IllegalStateException(impossible);
        }
        return bytes.toByteArray();
    }

    public static final class Snapshot {
        public final long tripId;
        public final long startWallMs;
        public final long endWallMs;
        public final int startAltitudeMeters;
        public final int endAltitudeMeters;
        public final int minAltitudeMeters;
        public final int maxAltitudeMeters;
        public final int ascentMeters;
        public final int descentMeters;
        public final int sampleCount;
        public final int rejectedSampleCount;
        public final int coveragePermille;
        public final int source;
        public final int qualityFlags;
        public final byte[] stateBlob;

        Snapshot(ElevationState state, int coveragePermille, int qualityFlags, byte[] stateBlob) {
            tripId = state.tripId;
            startWallMs = state.startWallMs;
            endWallMs = state.endWallMs;
            startAltitudeMeters = state.startAltitude;
            endAltitudeMeters = state.lastAltitude;
            minAltitudeMeters = state.minAltitude;
            maxAltitudeMeters = state.maxAltitude;
            ascentMeters = state.ascent;
            descentMeters = state.descent;
            sampleCount = state.sampleCount;
            rejectedSampleCount = state.rejectedCount;
            this.coveragePermille = coveragePermille;
            source = state.source;
            this.qualityFlags = qualityFlags;
            this.stateBlob = stateBlob;
        }
    }
}
