package app.guidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import config.ConfigHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The ACC state machine's settle timeout and its pending-value dispatch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ScopeClickListenerTest {
    final List<String> actions = new ArrayList<>();
    boolean statusActive = true;
    boolean signal;
    boolean ready;
    boolean locked;
    int mode;
    int state;

    final ScopeClickListener.SensorState sensors = new ScopeClickListener.SensorState() {
        @Override public boolean isLocked() { return locked; }
        @Override public int getCount() { return 0; }
        @Override public boolean hasTarget() { return false; }
        @Override public double getRatio() { return 0; }
        @Override public boolean isStable() { return false; }
        @Override public int getLevel() { return 0; }
        @Override public int getRank() { return 0; }
        @Override public int getIndex() { return 0; }
        @Override public int getMode() { return mode; }
        @Override public boolean isSettled() { return false; }
        @Override public boolean isReady() { return ready; }
        @Override public boolean hasSignal() { return signal; }
        @Override public boolean isEnabled() { return true; }
    };
    final ScopeClickListener.StatusSource status = new ScopeClickListener.StatusSource() {
        @Override public boolean isRunning() { return true; }
        @Override public boolean isPaused() { return false; }
        @Override public boolean isActive() { return statusActive; }
        @Override public int getState() { return state; }
    };
    final ScopeClickListener.ActionSink sink = new ScopeClickListener.ActionSink() {
        @Override public void onStart() { actions.add("start"); }
        @Override public void onStop() { actions.add("stop"); }
        @Override public void onRange(int p0, int p1) { actions.add("range" + p0 + "=" + p1); }
        @Override public void onReset() { actions.add("reset"); }
        @Override public void onHold() { actions.add("hold"); }
        @Override public void onSettle() { actions.add("settle"); }
        @Override public void onAdjust(int p0, int p1) { actions.add("adjust" + p0 + "," + p1); }
        @Override public void onFinish() { actions.add("finish"); }
    };

    private ScopeClickListener newListener() {
        return new ScopeClickListener(sensors, status, sink, new ConfigHolder(new Handler(Looper.getMainLooper())));
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void settlesTenSecondsAfterStartWhenReadyAndLocked() {
        ready = true;
        locked = true;
        ScopeClickListener listener = newListener();
        listener.start();
        listener.start();
        advance(9999);
        assertEquals(0, actions.size());
        advance(1);
        assertEquals(Arrays.asList("settle"), actions);
        assertNull(listener.timeoutTask);
        // a signal alone settles too, but not while the status source is inactive
        ready = false;
        signal = true;
        statusActive = false;
        listener.stop();
        listener.start();
        advance(10000);
        assertEquals(1, actions.size());
        statusActive = true;
        listener.stop();
        listener.start();
        advance(10000);
        assertEquals(Arrays.asList("settle", "settle"), actions);
    }

    @Test
    public void doesNotSettleInModeOneWithoutSensorsOrAfterStop() {
        signal = true;
        mode = 1;
        ScopeClickListener listener = newListener();
        listener.start();
        advance(10000);
        mode = 0;
        signal = false;
        ready = true; // ready but not locked
        listener.stop();
        listener.start();
        advance(10000);
        locked = true;
        listener.stop();
        listener.start();
        listener.stop();
        advance(20000);
        assertEquals(0, actions.size());
    }

    @Test
    public void pendingValuesAreSentOnceWithTheSecondDelayed() {
        ScopeClickListener listener = newListener();
        listener.pendingA = 7;
        listener.pendingB = 9;
        listener.cancelPending();
        listener.cancelPending();
        assertEquals(Arrays.asList("range1=7"), actions);
        advance(200);
        assertEquals(Arrays.asList("range1=7", "range2=9"), actions);

        actions.clear();
        listener.pendingB = 4;
        listener.cancelPending();
        assertEquals(Arrays.asList("range2=4"), actions);
    }

    @Test
    public void statesOneToThreeReplacePendingValuesWithFixedAdjustments() {
        ScopeClickListener listener = newListener();
        int[][] expected = {{1, 2}, {2, 5}, {3, 4}};
        for (int[] e : expected) {
            state = e[0];
            listener.pendingA = 1;
            listener.cancelPending();
            assertEquals("adjust" + e[1] + "," + e[1], actions.get(actions.size() - 1));
        }
        assertEquals(3, actions.size());
    }
}
