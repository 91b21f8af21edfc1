/*
 * Supplies the current time in milliseconds through LongSupplier, with the kind chosen at
 * construction fixing the clock for every call; elapsedRealtime does not jump when the wall clock
 * is set, so it suits intervals.
 */
package com.elreto.diplus.host.persistent;

import android.os.SystemClock;

import java.util.function.LongSupplier;

public final class ClockSource implements LongSupplier {

    public final int kind;

    /** Kind 0 is the monotonic clock, any other kind the wall clock. */
    @Override
    public long getAsLong() {
        switch (kind) {
            case 0:
                return SystemClock.elapsedRealtime();
            case 1:
                return System.currentTimeMillis();
            default:
                return System.currentTimeMillis();
        }
    }

    public ClockSource(int kind) {
        this.kind = kind;
    }
}
