package app.metrics;

import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

/**
 * Paces the host's periodic vehicle samples on the wall clock: a sample is due when the vehicle
 * data is present, ACC is known (status neither 255 nor unset), and at least the interval passed
 * since lastRunAt. The host clears lastRunAt at start and stop so the first sample after either is
 * due at once.
 */
public final class AlarmScheduler {
    public final Supplier data;
    public final LongSupplier clock;
    public final IntSupplier accStatus;
    public long lastRunAt;

    public AlarmScheduler(Supplier data, LongSupplier clock, IntSupplier accStatus) {
        this.data = data;
        this.clock = clock;
        this.accStatus = accStatus;
    }

    public final synchronized boolean isDue(long intervalMs) {
        if (data.get() == null || accStatus.getAsInt() == 255) {
            return false;
        }
        long now = clock.getAsLong();
        if (lastRunAt != 0L && now - lastRunAt < intervalMs && now >= lastRunAt) {
            return false;
        }
        lastRunAt = now;
        return true;
    }
}
