package video.listeners;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.service.SignedLogicHostService;
import com.elreto.diplus.ui.video.PlayerFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** The classic video tab: its refresh keeps the launcher's background thread free for the tab's other work, such as its long-press delete. */
@RunWith(RobolectricTestRunner.class)
public class ClassicVideoTabTest {

    /** The classic video tab (position 2) holding one recording, its row bound. */
    private static PlayerFragment openTabOfOne(NaviActivity activity) throws Exception {
        PlayerFragment page = new PlayerFragment();
        Bundle args = new Bundle();
        args.putInt("position", 2);
        page.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        waitFor(() -> page.adapter.getItemCount() == 1 && page.binding.recyclerView.findViewHolderForAdapterPosition(0) != null);
        return page;
    }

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

    /** Delete in a recording's long-press menu removes the file and its row. */
    @Test
    public void deleteInTheLongPressMenuRemovesTheRecording() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
            waitFor(() -> activity.connected);
            File day = new File(program.host.hostService.persistentHost.webServer.host.getDirectories(1).get(0), "20261215");
            day.mkdirs();
            // A recording whose key (its path in Base64) hashes below 0x10000000, as one in
            // sixteen does: its row must bind like any other.
            File candidate;
            long start = 1765800000000L;
            do {
                candidate = new File(day, start + "_" + (start + 60000) + ".mp4");
                start += 1000;
            } while ((android.util.Base64.encodeToString(candidate.getPath().getBytes(java.nio.charset.StandardCharsets.UTF_8),
                    android.util.Base64.NO_WRAP).hashCode() & 0xF0000000) != 0);
            File recording = candidate;
            java.nio.file.Files.write(recording.toPath(), new byte[] {7});
            PlayerFragment page = openTabOfOne(activity);
            page.binding.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            MenuItem delete = menu.getMenu().getItem(3);
            assertEquals(activity.getString(com.elreto.diplus.R.string.delete), delete.getTitle().toString());
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(delete);
            waitFor(() -> !recording.exists());
            assertFalse(recording.exists());
            assertEquals(0, page.adapter.getItemCount());
        } finally {
            program.host.hostService.close();
        }
    }

    /** Play and Delete in a long-press menu opened before the list was reloaded act on the pressed recording, not the one now at its place. */
    @Test
    public void menuOpenedBeforeAReloadActsOnThePressedRecording() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
            waitFor(() -> activity.connected);
            File day = new File(program.host.hostService.persistentHost.webServer.host.getDirectories(1).get(0), "20261217");
            day.mkdirs();
            File pressed = new File(day, "1765950000000_1765950060000.mp4");
            java.nio.file.Files.write(pressed.toPath(), new byte[] {7});
            PlayerFragment page = openTabOfOne(activity);
            page.binding.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // A newer recording lands and the list is reloaded (filter chips) while the menu is open.
            File newer = new File(day, "1765950060000_1765950120000.mp4");
            java.nio.file.Files.write(newer.toPath(), new byte[] {7});
            page.binding.btnFilterPerson.performClick();
            page.binding.btnFilterAll.performClick();
            waitFor(() -> page.adapter.getItemCount() == 2);
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
            android.content.Intent started = shadowOf(activity).getNextStartedActivity();
            String played = started.getStringArrayListExtra("files").get(started.getIntExtra("position", -1));
            assertTrue(played, played.contains("start=1765950000000"));
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(3));
            waitFor(() -> !pressed.exists());
            assertFalse(pressed.exists());
            assertEquals(1, page.adapter.getItemCount());
            assertEquals(newer.getName(), page.adapter.videos.get(0).file.getName());
        } finally {
            program.host.hostService.close();
        }
    }

    /** A recording's row shows the thumbnail stored in the recording, loaded off the UI thread. */
    @Test
    public void aRecordingsRowShowsItsStoredThumbnail() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        File recording = null;
        try {
            NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
            waitFor(() -> activity.connected);
            Robolectric.setupContentProvider(com.elreto.diplus.logic.client.LogicVideoProvider.class, "com.elreto.diplus.logicvideo");
            File day = new File(program.host.hostService.persistentHost.webServer.host.getDirectories(1).get(0), "20261216");
            day.mkdirs();
            recording = new File(day, "1765900000000_1765900060000.mp4");
            // The recording's info box (a top-level uuid box) holds the picture, as DiMp4CusInfo reads it.
            com.elreto.media.DiMp4CusInfo info = new com.elreto.media.DiMp4CusInfo();
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
            info.payload = png.toByteArray();
            android.os.Parcel parcel = android.os.Parcel.obtain();
            info.writeToParcel(parcel, 0);
            byte[] body = parcel.marshall();
            parcel.recycle();
            java.nio.ByteBuffer box = java.nio.ByteBuffer.allocate(24 + body.length);
            box.putInt(24 + body.length).put("uuid".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).put(new byte[16]).put(body);
            java.nio.file.Files.write(recording.toPath(), box.array());
            PlayerFragment page = openTabOfOne(activity);
            PlayerFragment.VideoViewHolder row = (PlayerFragment.VideoViewHolder) page.binding.recyclerView.findViewHolderForAdapterPosition(0);
            waitFor(() -> row.thumbnailView.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
            assertTrue(row.thumbnailView.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        } finally {
            if (recording != null) PlayerFragment.thumbnailCache.remove(recording.getPath());
            program.host.hostService.close();
        }
    }
    /** A day picked in the tab's calendar lists that day's recordings. */
    @Test
    public void dayPickedInTheCalendarListsItsRecordings() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
            waitFor(() -> activity.connected);
            File root = program.host.hostService.persistentHost.webServer.host.getDirectories(1).get(0);
            File picked = new File(root, "20261218");
            picked.mkdirs();
            java.nio.file.Files.write(new File(picked, "1766016000000_1766016060000.mp4").toPath(), new byte[] {7});
            java.nio.file.Files.write(new File(picked, "1766016060000_1766016120000.mp4").toPath(), new byte[] {7});
            File newest = new File(root, "20261219");
            newest.mkdirs();
            java.nio.file.Files.write(new File(newest, "1766102400000_1766102460000.mp4").toPath(), new byte[] {7});
            // The tab opens on the newest day.
            PlayerFragment page = openTabOfOne(activity);
            // The user picks 18 December 2026 (months count from 0) in the calendar.
            Object delegate = org.robolectric.util.ReflectionHelpers.getField(page.binding.calendar, "mDelegate");
            android.widget.CalendarView.OnDateChangeListener picker =
                    org.robolectric.util.ReflectionHelpers.getField(delegate, "mOnDateChangeListener");
            picker.onSelectedDayChange(page.binding.calendar, 2026, 11, 18);
            waitFor(() -> page.adapter.getItemCount() == 2);
            assertEquals(2, page.adapter.getItemCount());
            java.util.Set<String> shown = new java.util.HashSet<>();
            for (int i = 0; i < 2; i++) shown.add(page.adapter.videos.get(i).file.getName());
            assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(picked.list())), shown);
        } finally {
            program.host.hostService.close();
        }
    }

    /** On a head unit set to Arabic, a day picked in the calendar still lists that day's recordings (its folder is named in Latin digits). */
    @Test
    public void dayPickedInAnArabicLocaleListsItsRecordings() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        java.util.Locale before = java.util.Locale.getDefault();
        try {
            NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
            waitFor(() -> activity.connected);
            File root = program.host.hostService.persistentHost.webServer.host.getDirectories(1).get(0);
            File picked = new File(root, "20261205");
            picked.mkdirs();
            java.nio.file.Files.write(new File(picked, "1764892800000_1764892860000.mp4").toPath(), new byte[] {7});
            java.nio.file.Files.write(new File(picked, "1764892860000_1764892920000.mp4").toPath(), new byte[] {7});
            File newest = new File(root, "20261206");
            newest.mkdirs();
            java.nio.file.Files.write(new File(newest, "1764979200000_1764979260000.mp4").toPath(), new byte[] {7});
            PlayerFragment page = openTabOfOne(activity);
            java.util.Locale.setDefault(java.util.Locale.forLanguageTag("ar"));
            Object delegate = org.robolectric.util.ReflectionHelpers.getField(page.binding.calendar, "mDelegate");
            android.widget.CalendarView.OnDateChangeListener picker =
                    org.robolectric.util.ReflectionHelpers.getField(delegate, "mOnDateChangeListener");
            picker.onSelectedDayChange(page.binding.calendar, 2026, 11, 5);
            waitFor(() -> page.adapter.getItemCount() == 2);
            assertEquals(2, page.adapter.getItemCount());
        } finally {
            java.util.Locale.setDefault(before);
            program.host.hostService.close();
        }
    }
}
