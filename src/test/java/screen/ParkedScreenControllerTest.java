package screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import config.ConfigHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The parked-screen decisions: when the backlight is taken and given back, and when a request ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ParkedScreenControllerTest {
    final List<String> events = new ArrayList<>();
    int accState;
    boolean animationBusy;

    final ParkedScreenController.Host host = new ParkedScreenController.Host() {
        @Override public int queryState() { return accState; }
        @Override public int getScreenState() { return 1; }
        @Override public boolean queryAccAnimation() { return animationBusy; }
        @Override public void setWakeLock(boolean active) { events.add("light:" + active); }
        @Override public boolean acquireRemote(int seconds, long tag) { return true; }
        @Override public boolean renewRemote(long tag, long deadline) { return true; }
        @Override public void releaseRemote(long tag) { events.add("release"); }
        @Override public void reportEvent(long requestId) { events.add("report"); }
        @Override public void notifyUser(String text) { events.add("msg:" + text); }
    };

    final ParkedScreenController controller =
            new ParkedScreenController(new ConfigHolder(new Handler(Looper.getMainLooper())), host);

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void beginShowTakesTheBacklightAndFinishGivesItBackOnlyIfDimmed() {
        ParkedScreenController.Request request = new ParkedScreenController.Request(null);
        controller.pending = request;
        controller.beginShow(request);
        assertEquals("light:true", events.get(0));

        controller.dimmed = true;
        controller.finish(request.requestId, true);
        assertNull(controller.pending);
        assertFalse(controller.dimmed);
        assertTrue(events.contains("light:false"));
        assertTrue(events.contains("release"));
        // the step scheduled by beginShow was cancelled with the request
        int size = events.size();
        advance(2000);
        assertEquals(size, events.size());
        // a second finish for the same id does nothing
        controller.finish(request.requestId, true);
        assertEquals(size, events.size());
        // a request the controller did not dim ends without touching the backlight
        ParkedScreenController.Request other = new ParkedScreenController.Request(null);
        controller.pending = other;
        controller.finish(other.requestId, true);
        assertFalse(events.subList(size, events.size()).contains("light:false"));
    }

    @Test
    public void carNoLongerParkedCancelsWithoutRestoringLights() {
        ParkedScreenController.Request request = new ParkedScreenController.Request(null);
        controller.pending = request;
        controller.dimmed = true;
        accState = 1;
        controller.beginShow(request);
        assertNull(controller.pending);
        assertFalse(events.contains("light:true"));
        assertFalse(events.contains("light:false"));
    }

    @Test
    public void overlayCheckGivesUpAfterTheLastAttempt() {
        ParkedScreenController.Request request = new ParkedScreenController.Request(null);
        controller.pending = request;
        controller.checkOverlay(request, 28, false);
        advance(199);
        assertEquals(request, controller.pending);
        advance(1);
        assertNull(controller.pending);
        assertTrue(events.get(0).startsWith("msg:"));
    }
}
