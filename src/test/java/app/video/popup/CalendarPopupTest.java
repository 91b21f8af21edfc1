package app.video.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.ui.modern.video.ModernVideoFragment;
import com.elreto.diplus.ui.modern.video.ModernVideoPageFragment;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarPopupTest {

    @Test
    public void aMarkedDayTappedInTheCalendarOpensThatDay() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CalendarPopup popup = new CalendarPopup(new ContextThemeWrapper(activity, R.style.Theme_DiPlus));
        ArrayList<String> picked = new ArrayList<>();
        // As the date button's click (FilterClickListener 0) opens it: the days with videos, the
        // current one selected, its month shown.
        popup.markedDates.add("20261216");
        popup.markedDates.add("20261218");
        popup.selectedDate = "20261218";
        popup.dateListener = picked::add;
        popup.calendarState.clear();
        popup.calendarState.set(2026, 11, 1);
        popup.refreshDays();
        FrameLayout anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        popup.popupWindow.showAsDropDown(anchor);
        // December 2026 begins on a Tuesday, the second column of the Monday-first grid.
        assertEquals("1", popup.dayViews[1].getText().toString());
        View day16 = null;
        for (View v : popup.dayViews) {
            if (v.isClickable() && "16".contentEquals(((android.widget.TextView) v).getText())) day16 = v;
        }
        day16.performClick();
        assertEquals(1, picked.size());
        assertEquals("20261216", picked.get(0));
        assertFalse(popup.popupWindow.isShowing());
    }

    /** On the modern video screen, a day picked in the date button's calendar lists that day's recordings. */
    @Test(timeout = 120000)
    public void dayPickedOnTheVideoScreenListsItsRecordings() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            ModernVideoFragment video = openVideoScreen(program);
            File older = new File(OLDER);
            ModernVideoPageFragment page = video.findCurrentPage();
            pickDay15(video);
            ProgramJoin.waitFor(() -> page.adapter.getCurrentList().size() == 1
                    && page.adapter.getCurrentList().get(0).file.getName().equals(older.getName()));
            assertEquals("20261215", page.selectedDay);
            assertEquals(older.getName(), page.adapter.getCurrentList().get(0).file.getName());
        } finally {
            program.host.hostService.close();
        }
    }

    /**
     * Refresh tapped, then another day picked before the refreshed day list came back: the late
     * list keeps the picked day (it loaded the day shown at the refresh instead).
     */
    @Test(timeout = 120000)
    public void dayPickedWhileARefreshLoadsStaysPicked() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            ModernVideoFragment video = openVideoScreen(program);
            File older = new File(OLDER), newer = new File(NEWER);
            ModernVideoPageFragment page = video.findCurrentPage();
            java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
            page.executor.execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException ignored) {
                }
            });
            video.binding.btnRefreshVideos.performClick();
            pickDay15(video);
            hold.countDown();
            ProgramJoin.waitFor(() -> page.thumbnailTask == null && page.adapter.getCurrentList().size() == 1
                    && page.adapter.getCurrentList().get(0).file.getName().equals(page.selectedDay.equals("20261215") ? older.getName() : newer.getName()));
            assertEquals("20261215", page.selectedDay);
            assertEquals(older.getName(), page.adapter.getCurrentList().get(0).file.getName());
        } finally {
            program.host.hostService.close();
        }
    }

    private static final String OLDER = "20261215/1765800000000_1765800060000.mp4";
    private static final String NEWER = "20261217/1765950000000_1765950060000.mp4";

    /** The modern video screen in the launcher, with a recording on the 15th and one on the 17th, showing the 17th. */
    private static ModernVideoFragment openVideoScreen(ProgramJoin program) throws Exception {
        NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
        ProgramJoin.waitFor(() -> activity.connected);
        File dir = program.host.hostService.persistentHost.webServer.host.getDirectories(1).get(0);
        for (String name : new String[] {OLDER, NEWER}) {
            File recording = new File(dir, name);
            recording.getParentFile().mkdirs();
            java.nio.file.Files.write(recording.toPath(), new byte[] {7});
        }
        ModernVideoFragment video = new ModernVideoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, video).commitNow();
        ProgramJoin.waitFor(() -> video.findCurrentPage() != null && video.findCurrentPage().adapter != null
                && video.findCurrentPage().adapter.getCurrentList().size() == 1 && "20261217".equals(video.findCurrentPage().selectedDay));
        return video;
    }

    /** The 15th tapped in the date button's calendar. */
    private static void pickDay15(ModernVideoFragment video) {
        video.binding.dateButton.performClick();
        for (android.widget.TextView day : video.loadingDialog.dayViews) {
            if (day.isClickable() && "15".contentEquals(day.getText())) day.performClick();
        }
    }
}
