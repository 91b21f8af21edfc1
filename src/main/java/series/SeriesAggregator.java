package series;

import app.battery.CurveSample;

import java.util.ArrayList;

/**
 * Pages a charging session's power into fixed time buckets: a bucket's sequence is its index
 * (wall time / resolutionMs), buckets up to afterSequence are skipped, and at most limit points
 * (1..5000) are kept; a bucket starting past a full page sets hasMore. Only samples with power
 * (flag bit 8) count.
 */
public final class SeriesAggregator {
    public final long resolutionMs;
    public final long afterSequence;
    public final int limit;
    public final ArrayList<Point> points = new ArrayList<>();
    public boolean hasMore;
    public int sampleCount;
    public long bucket = -1L;
    public long bucketWallMs;
    public long sumPowerW;
    public int count;
    public int minPowerW;
    public int maxPowerW;
    public int socPermille;

    public SeriesAggregator(int resolution, long afterSequence, int limit) {
        this.resolutionMs = (resolution == 60 || resolution == 300 ? resolution : 10) * 1000L;
        this.afterSequence = afterSequence;
        this.limit = Math.max(1, Math.min(5000, limit));
    }

    public final void add(CurveSample sample) {
        if (hasMore || (sample.flagWord & 8L) == 0L) {
            return;
        }
        sampleCount++;
        long index = sample.wallMs / resolutionMs;
        if (index <= afterSequence) {
            return;
        }
        if (index != bucket) {
            flush();
            if (points.size() >= limit) {
                hasMore = true;
                return;
            }
            bucket = index;
            bucketWallMs = sample.wallMs;
            minPowerW = sample.powerW;
            maxPowerW = sample.powerW;
        }
        sumPowerW += sample.powerW;
        count++;
        minPowerW = Math.min(minPowerW, sample.powerW);
        maxPowerW = Math.max(maxPowerW, sample.powerW);
        socPermille = sample.socPermille;
    }

    /** Emits the open bucket, if it holds samples. */
    public final void flush() {
        if (count == 0) {
            return;
        }
        points.add(new Point(bucket, bucketWallMs, (int) (sumPowerW / count), minPowerW, maxPowerW, socPermille));
        sumPowerW = 0L;
        count = 0;
    }

    public static final class Point {
        public final long sequence;
        public final long wallMs;
        public final int powerW;
        public final int minPowerW;
        public final int maxPowerW;
        public final int socPermille;

        public Point(long sequence, long wallMs, int powerW, int minPowerW, int maxPowerW, int socPermille) {
            this.sequence = sequence;
            this.wallMs = wallMs;
            this.powerW = powerW;
            this.minPowerW = minPowerW;
            this.maxPowerW = maxPowerW;
            this.socPermille = socPermille;
        }
    }

    /** The JSON reply of one page. */
    public static final class Response {
        public final long sessionId;
        public final boolean seriesAvailable;
        public final int resolutionMs;
        public final long nextSequence;
        public final boolean hasMore;
        public final boolean partial;
        public final ArrayList<Point> points;

        public Response(long sessionId, boolean seriesAvailable, int resolutionMs, long nextSequence,
                        boolean hasMore, boolean partial, ArrayList<Point> points) {
            this.sessionId = sessionId;
            this.seriesAvailable = seriesAvailable;
            this.resolutionMs = resolutionMs;
            this.nextSequence = nextSequence;
            this.hasMore = hasMore;
            this.partial = partial;
            this.points = points;
        }
    }
}
