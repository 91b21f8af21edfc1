package app.video.popup;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.PopupWindow;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.ui.modern.video.ModernVideoPageFragment;
import com.elreto.diplus.ui.modern.video.VideoAdapter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The long-press popup of the modern video grid acts on the recording it was opened on. */
@RunWith(RobolectricTestRunner.class)
public class VideoActionPopupTest {

    @Test
    public void deleteInTheLongPressPopupRemovesTheRecordingFromDiskAndGrid() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
            waitFor(() -> activity.connected);
            File day = new File(program.host.hostService.persistentHost.webServer.host.getDirectories(1).get(0), "20261215");
            day.mkdirs();
            File recording = new File(day, "1765800000000_1765800060000.mp4");
            java.nio.file.Files.write(recording.toPath(), new byte[] {7});
            ModernVideoPageFragment page = new ModernVideoPageFragment();
            Bundle args = new Bundle();
            args.putInt("page_index", 2);
            page.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            waitFor(() -> page.adapter.getCurrentList().size() == 1 && !page.adapter.boundHolders.isEmpty());
            VideoAdapter.VideoViewHolder row = page.adapter.boundHolders.iterator().next();
            row.binding.getRoot().performLongClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(R.id.actionDelete).performClick();
            waitFor(() -> !recording.exists() && page.adapter.getCurrentList().isEmpty());
            assertFalse(recording.exists());
            assertEquals(0, page.adapter.getCurrentList().size());
            assertFalse(popup.isShowing());
        } finally {
            program.host.hostService.close();
        }
    }
}
