package app.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.service.FloatingWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** The forced landscape: switched on through MainService's floating windows, a landscape window holds the screen. */
@RunWith(RobolectricTestRunner.class)
public class LandscapeOverlayTest {

    @Test
    public void landscapeOnAddsTheLandscapeWindowAndOffRemovesIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            FloatingWindowManager floating = program.main.floatingManager;
            ProgramJoin.waitFor(() -> floating.orientationManager != null);
            ScreenOrientationManager orientation = floating.orientationManager;
            orientation.setLandscape(true);
            ProgramJoin.waitFor(() -> orientation.overlay != null);
            assertNotNull(orientation.overlay);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                    ((WindowManager.LayoutParams) orientation.overlay.getLayoutParams()).screenOrientation);
            orientation.setLandscape(false);
            ProgramJoin.waitFor(() -> orientation.overlay == null);
            assertNull(orientation.overlay);
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }
}
