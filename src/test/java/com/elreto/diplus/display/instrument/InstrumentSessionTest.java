package com.elreto.diplus.display.instrument;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.instrument.InstrumentController;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.display.InstrumentProjectionConfig;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The USB instrument's projection session, as the car map's instrument windows come and go. */
@RunWith(RobolectricTestRunner.class)
public class InstrumentSessionTest {

    /**
     * The map's window leaves the instrument and comes back while the session of the first is still
     * ending (its teardown held on the shared display): the window that came back gets a session.
     */
    @Test
    public void windowBackWhileTheLastSessionEndsGetsANewSession() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        InstrumentController projector = program.main.projector;
        try {
            int[] window = {0, 0, 960, 720};
            synchronized (projector) {
                projector.config.desayEnabled = true;
                projector.config.target = InstrumentProjectionConfig.TARGET_DESAY;
                projector.setExternalWindows(window);
            }
            InstrumentProjectionManager manager = (InstrumentProjectionManager) projector.overlay;
            ProgramJoin.waitFor(() -> manager.session != null);
            ProjectionSession first = manager.session;
            assertNotNull("no session for the map's window", first);
            synchronized (manager.sharedDisplays) {
                projector.setExternalWindows(new int[0]);
                projector.setExternalWindows(window);
                // the returned window's bounds arrive and their refresh runs before the old
                // session has let go of the display
                for (int i = 0; i < 10; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                }
            }
            ProgramJoin.waitFor(() -> manager.session != null && manager.session != first);
            assertNotNull("the returned window has no session: " + program.main.getString(manager.statusRes),
                    manager.session);
            assertNotSame(first, manager.session);
        } finally {
            synchronized (projector) {
                projector.close();
            }
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }
}
