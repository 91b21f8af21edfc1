/*
 * Feeds ElevationState synthetic fixes timed from a fixed START and checks its counters and the
 * Snapshot it produces. It covers ascent and descent after smoothing, the rejection of bad fixes,
 * the thinning of dense ones, gap detection and coverage. Each test builds a fresh state with a
 * trip start and end, and the last constructor argument comes back as the snapshot's source.
 */
package elevation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.trackdb.GpsPoint;

import org.junit.Test;

/** Trip elevation tracking: smoothing, the counting threshold, rejected fixes, gaps and coverage. */
public class ElevationStateTest {
    private static final long START = 1_700_000_000_000L;

    /**
     * Only the time offset, the altitude in metres, the accuracy in centimetres and the valid flag
     * vary; the other GpsPoint fields are fixed.
     */
    private static GpsPoint point(long offsetMs, int altitude, int accuracyCm, boolean valid) {
        return new GpsPoint(START + offsetMs, offsetMs, 30_000_000L, 120_000_000L,
                altitude, 0, 300, accuracyCm, valid);
    }

    @Test
    public void climbAndDescentAreCountedAfterMedianSmoothing() {
        ElevationState state = new ElevationState(7L, START, START + 150_000L, 1);
        // Fifteen fixes 10 s apart cover the whole 150 s trip, giving 1000 ‰ coverage. The climb
        // from 100 to 130 gives 30 m of ascent and the drop from 130 to 110 gives 20 m of descent.
        int[] altitudes = {100, 100, 400 /* spike */, 100, 100, 130, 130, 130, 130, 130,
                110, 110, 110, 110, 110};
        for (int i = 0; i < altitudes.length; i++) {
            state.onPoint(point(i * 10_000L, altitudes[i], 500, true));
        }
        ElevationState.Snapshot snapshot = state.snapshot(true);
        // the single 400 m spike is removed by the median and adds no ascent
        assertEquals(100, snapshot.startAltitudeMeters);
        assertEquals(30, snapshot.ascentMeters);
        assertEquals(20, snapshot.descentMeters);
        assertEquals(130, snapshot.maxAltitudeMeters);
        assertEquals(100, snapshot.minAltitudeMeters);
        assertEquals(110, snapshot.endAltitudeMeters);
        assertEquals(15, snapshot.sampleCount);
        assertEquals(1000, snapshot.coveragePermille);
        // Passing true leaves stateBlob null, while passing false fills it.
        assertNull(snapshot.stateBlob);
        assertNotNull(state.snapshot(false).stateBlob);
    }

    @Test
    public void noiseBelowThresholdAddsNothing() {
        ElevationState state = new ElevationState(1L, START, START + 60_000L, 1);
        // Swings of 2 m stay below the counting threshold, so neither counter moves.
        int[] altitudes = {50, 52, 50, 52, 50, 52};
        for (int i = 0; i < altitudes.length; i++) {
            state.onPoint(point(i * 10_000L, altitudes[i], 500, true));
        }
        assertEquals(0, state.ascent);
        assertEquals(0, state.descent);
    }

    @Test
    public void badFixesAreRejectedAndDenseFixesThinned() {
        ElevationState state = new ElevationState(1L, START, START + 200_000L, 2);
        // The three rejections are the invalid fix, the fix with 9 000 cm (90 m) accuracy and the
        // fix at 20 000 m altitude.
        state.onPoint(point(0, 100, 500, false));
        state.onPoint(point(1_000, 100, 9_000, true));
        state.onPoint(point(2_000, 20_000, 500, true));
        state.onPoint(point(3_000, 100, 500, true));
        state.onPoint(point(4_000, 100, 500, true)); // within the sample interval
        // The fix at 4 s is neither rejected nor sampled, yet all five fixes count in
        // gpsSampleCount.
        assertEquals(3, state.rejectedCount);
        assertEquals(1, state.sampleCount);
        assertEquals(5, state.gpsSampleCount);
        ElevationState.Snapshot snapshot = state.snapshot(true);
        // one sample stands for 10 s of a 200 s trip
        assertEquals(50, snapshot.coveragePermille);
        // Three rejects out of five fixes plus 50 ‰ coverage raise exactly these two flags.
        assertEquals(ElevationState.QUALITY_MANY_REJECTED | ElevationState.QUALITY_LOW_COVERAGE,
                snapshot.qualityFlags);
        assertEquals(2, snapshot.source);
    }

    @Test
    public void longSilenceCountsAGapAndRestartsTheWindow() {
        ElevationState state = new ElevationState(1L, START, START + 300_000L, 1);
        state.onPoint(point(0, 100, 500, true));
        state.onPoint(point(10_000, 100, 500, true));
        // The 190 s of silence after the fix at 10 s counts as one gap.
        state.onPoint(point(200_000, 200, 500, true));
        assertEquals(1, state.gapCount);
        // the window holds only the new fix, so the jump is counted at once
        assertEquals(100, state.ascent);
        assertEquals(ElevationState.QUALITY_GAPS,
                state.snapshot(true).qualityFlags & ElevationState.QUALITY_GAPS);
    }
}
