package video.listeners;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.PopupMenu;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.service.SignedLogicHostService;
import com.elreto.diplus.ui.video.PlayerFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** The classic video tab's long-press menu deletes a recording on the activity's background thread. */
@RunWith(RobolectricTestRunner.class)
public class ClassicLongPressDeleteTest {

    @Test
    public void deleteFromTheLongPressMenuRemovesTheRecording() throws Exception {
        SignedLogicHostService host = new ProgramJoin(RuntimeEnvironment.getApplication()).host;
        try {
            NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
            waitFor(() -> activity.connected);
            // A recording in the first record folder of type 1, the tab's mode 2.
            File day = new File(host.hostService.persistentHost.webServer.host.getDirectories(1).get(0), "20261215");
            day.mkdirs();
            File clip = new File(day, "1765800000000_1765800060000.mp4");
            Files.write(clip.toPath(), new byte[] {1});
            PlayerFragment page = new PlayerFragment();
            Bundle args = new Bundle();
            args.putInt("position", 2);
            page.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            // The tab reloads its list while it is open: long-press the recording once it is shown.
            waitFor(() -> page.binding.recyclerView.getChildCount() > 0
                    && page.binding.recyclerView.getChildAt(0).performLongClick() && ShadowPopupMenu.getLatestPopupMenu() != null);
            // The menu's fourth item: delete.
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(3));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(page.adapter.videos.isEmpty());
            waitFor(() -> !clip.exists());
            assertFalse(clip.exists());
        } finally {
            if (host.hostService != null) host.hostService.close();
        }
    }
}
