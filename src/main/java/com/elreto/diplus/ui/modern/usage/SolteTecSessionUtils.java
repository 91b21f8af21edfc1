/*
 * Helpers that turn one telemetry session into display values: which power notice string resource
 * to show (0 means none), the state-of-charge change rounded to one decimal, and whether its
 * energy figure can be used. The summary class only holds fields and is not filled by these
 * methods.
 */
package com.elreto.diplus.ui.modern.usage;

import com.elreto.diplus.R;
import com.elreto.diplus.db.telemetry.SolteTecSession;

public final class SolteTecSessionUtils {

    public static final class SolteTecSessionSummary {

        public double socDelta;
        public boolean interrupted;
        public boolean closed;
        public boolean endKnown;
        /** The energy counter's first valid reading, and whether a later one differed or was invalid. */
        public boolean hasFirstCounter;
        public double firstCounterKwh;
        public boolean counterChanged;
        public boolean invalidCounter;
    }

    /**
     * A monitoring gap takes priority over an interruption. For example, durationMs 600000 with
     * coveredMs 540000 leaves 60000 ms uncovered, so the gap notice is returned even if the
     * session was also interrupted.
     */
    public static int getPowerNoticeRes(SolteTecSession session) {
        long uncoveredMs = Math.max(0L, session.durationMs - session.coveredMs);
        if (uncoveredMs > 0L) {
            return R.string.off_power_monitoring_gap;
        }
        // An interrupted session gets the notice while still open, or once closed only if its end
        // is known.
        if (session.interrupted && (!session.closed || session.endKnown)) {
            return R.string.off_power_interruption_notice;
        }
        return 0;
    }

    /**
     * Returns NaN when either endpoint is non-finite or outside 0..100, so callers must test for
     * NaN before showing the value.
     */
    public static double computeSocDelta(SolteTecSession session) {
        if (!Double.isFinite(session.socStart) || session.socStart < 0 || session.socStart > 100
                || !Double.isFinite(session.socEnd) || session.socEnd < 0 || session.socEnd > 100) {
            return Double.NaN;
        }
        return roundOneDecimal(session.socEnd - session.socStart);
    }

    private static double roundOneDecimal(double value) {
        // Rounds by scaling to tenths. 12.34 becomes 123.4, rounds to 123, and gives 12.3.
        // Math.round rounds halves upward, so -0.05 gives -0.5, which rounds to 0 and gives 0.0.
        return Math.round(value * 10.0) / 10.0;
    }

    public static boolean hasValidEnergy(SolteTecSession session) {
        return Double.isFinite(session.energyKwh) && session.energyKwh >= 0;
    }
}
