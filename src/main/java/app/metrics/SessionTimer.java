package app.metrics;

import lifecycle.Startable;

/**
 * A started timer over a metric source: while started and the source is enabled and active, each
 * check reads the source's window and reports it to the listener; with the source idle it tells
 * the listener once. PeakResult is the answer of a source to a peak query over a time range.
 */
public final class SessionTimer implements Startable {
    public final MetricSource source;
    public final Listener listener;
    public volatile boolean started;
    public boolean idleReported;
    public long lastReportTime;

    public SessionTimer(MetricSource source, Listener listener) {
        this.source = source;
        this.listener = listener;
    }

    @Override
    public final synchronized void start() {
        started = true;
        idleReported = false;
    }

    @Override
    public final synchronized void stop() {
        started = false;
    }

    /** One check of the source; does nothing while stopped or the source is disabled. */
    public final synchronized void check() {
        if (!started || !source.isEnabled()) {
            return;
        }
        if (!source.isActive()) {
            if (!idleReported) {
                idleReported = true;
                listener.onIdle();
            }
            return;
        }
        idleReported = false;
        listener.onWindow(source.getDepth(), source.getCount(), source.getMinLevel(), source.getMaxLevel());
    }

    public interface MetricSource {
        long getTimestamp();

        long getDeadline();

        boolean isEnabled();

        boolean isActive();

        double getRatio();

        double getAverage();

        int getDepth();

        int getCount();

        int getCapacity();

        int getMinLevel();

        int getMaxLevel();

        PeakResult createResult(long startTime, long endTime, int baselineMin, int baselineMax, int baselineRatioMin, int baselineRatioMax);
    }

    public interface Listener {
        void onWindow(int code, int flag, int firstValue, int secondValue);

        void onIdle();
    }

    public static final class PeakResult {
        public final boolean matched;
        public final int peak;
        public final int ratio;

        public PeakResult(boolean matched, int peak, int ratio) {
            this.matched = matched;
            this.peak = peak;
            this.ratio = ratio;
        }
    }
}
