package app.metrics;

import region.RegionEvents;

/**
 * Sums the two motion signals (1010 "up", 1011 "down") over windows of WINDOW_MS. When a sample
 * falls past the current window, the closed window is emitted as (peak up, mean up, peak down,
 * mean down, window start) and a new one starts with that sample. Callers hold the lock.
 */
public final class SampleWindow {
    public static final long WINDOW_MS = 1000L;

    public final RegionEvents.Sink sink;
    public long windowStart = -1L;
    public int peakUp;
    public long sumUp;
    public int countUp;
    public int peakDown;
    public long sumDown;
    public int countDown;

    public SampleWindow(RegionEvents.Sink sink) {
        this.sink = sink;
    }

    public final void addSample(long time, boolean up, int value) {
        if (windowStart >= 0L && time - windowStart >= WINDOW_MS) {
            sink.emit(peakUp, countUp == 0 ? 0 : (int) (sumUp / countUp),
                    peakDown, countDown == 0 ? 0 : (int) (sumDown / countDown), windowStart);
            windowStart = -1L;
            peakUp = 0;
            sumUp = 0L;
            countUp = 0;
            peakDown = 0;
            sumDown = 0L;
            countDown = 0;
        }
        if (windowStart < 0L) {
            windowStart = time;
        }
        if (up) {
            peakUp = Math.max(peakUp, value);
            sumUp += value;
            countUp++;
        } else {
            peakDown = Math.max(peakDown, value);
            sumDown += value;
            countDown++;
        }
    }
}
