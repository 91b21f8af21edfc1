package series;

import app.trackdb.GpsPoint;

import java.util.ArrayList;

/**
 * Pages a trip's GPS track into fixed time buckets: a bucket's sequence is its index (point time /
 * resolutionMs), buckets up to afterSequence are skipped, a bucket keeps its first valid point, and
 * at most limit points (1..5000) are kept; a bucket starting past a full page sets hasMore.
 */
public final class SeriesAggregator {
    public final long resolutionMs;
    public final long afterSequence;
    public final int limit;
    public final ArrayList<Point> points = new ArrayList<>();
    public boolean hasMore;
    public int sampleCount;
    public Point pending;

    public SeriesAggregator(int resolution, long afterSequence, int limit) {
        this.resolutionMs = (resolution == 60 || resolution == 300 ? resolution : 10) * 1000L;
        this.afterSequence = afterSequence;
        this.limit = Math.max(1, Math.min(5000, limit));
    }

    public final void add(GpsPoint point) {
        if (hasMore || !point.isValid()) {
            return;
        }
        sampleCount++;
        long index = point.getPointTimeMs() / resolutionMs;
        if (index <= afterSequence || (pending != null && pending.sequence == index)) {
            return;
        }
        flush();
        if (points.size() >= limit) {
            hasMore = true;
            return;
        }
        pending = new Point(index, point.getPointTimeMs(), point.getSpeedTenthKmh(), point.getAltitudeMeters(),
                point.getAccuracyCm());
    }

    /** Emits the open bucket, if there is one. */
    public final void flush() {
        if (pending != null) {
            points.add(pending);
            pending = null;
        }
    }

    public static final class Point {
        public final long sequence;
        public final long wallMs;
        public final int speedTenthKmh;
        public final int altitudeMeters;
        public final int accuracyCm;

        public Point(long sequence, long wallMs, int speedTenthKmh, int altitudeMeters, int accuracyCm) {
            this.sequence = sequence;
            this.wallMs = wallMs;
            this.speedTenthKmh = speedTenthKmh;
            this.altitudeMeters = altitudeMeters;
            this.accuracyCm = accuracyCm;
        }
    }

    /** The JSON reply of one page. */
    public static final class Response {
        public final long tripId;
        public final boolean seriesAvailable;
        public final int resolutionMs;
        public final long nextSequence;
        public final boolean hasMore;
        public final boolean partial;
        public final ArrayList<Point> points;

        public Response(long tripId, boolean seriesAvailable, int resolutionMs, long nextSequence,
                        boolean hasMore, boolean partial, ArrayList<Point> points) {
            this.tripId = tripId;
            this.seriesAvailable = seriesAvailable;
            this.resolutionMs = resolutionMs;
            this.nextSequence = nextSequence;
            this.hasMore = hasMore;
            this.partial = partial;
            this.points = points;
        }
    }
}
