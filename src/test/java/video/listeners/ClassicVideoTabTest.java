package video.listeners;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.service.SignedLogicHostService;
import com.elreto.diplus.ui.video.PlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The classic video tab's refresh keeps the launcher's background thread free for the tab's other work (its long-press delete). */
@RunWith(RobolectricTestRunner.class)
public class ClassicVideoTabTest {

    @Test
    public void openTabLeavesTheBackgroundThreadFree() throws Exception {
        SignedLogicHostService host = new ProgramJoin(RuntimeEnvironment.getApplication()).host;
        try {
            NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
            waitFor(() -> activity.connected);
            PlayerFragment page = new PlayerFragment();
            Bundle args = new Bundle();
            args.putInt("position", 2);
            page.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            // Its refresh runs every 200 ms: in between, the thread waits for work.
            Thread.sleep(1000);
            waitFor(() -> shadowOf(activity.backgroundThread.getLooper()).isIdle());
            assertTrue(shadowOf(activity.backgroundThread.getLooper()).isIdle());
        } finally {
            if (host.hostService != null) host.hostService.close();
        }
    }
}
