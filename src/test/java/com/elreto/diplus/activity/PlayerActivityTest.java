package com.elreto.diplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;

import androidx.media3.common.MediaItem;
import org.robolectric.RuntimeEnvironment;

import com.elreto.diplus.R;
import com.elreto.diplus.so.ai.DetectorResult;
import com.elreto.diplus.ui.common.DiTimeBar;
import com.elreto.media.DiMp4CusInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Test
    public void opensThePlaylistItWasGivenAtTheChosenPosition() {
        String local = "/sdcard/Recorder/Normal/174011.mp4";
        String remote = "content://com.elreto.diplus.logicvideo/video?start=0&end=60000";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putStringArrayListExtra("files", new ArrayList<>(Arrays.asList(local, remote)))
                .putExtra("position", 1);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        try {
            assertEquals(2, activity.player.getMediaItemCount());
            assertEquals(1, activity.player.getCurrentMediaItemIndex());
            MediaItem first = activity.player.getMediaItemAt(0);
            // A plain path is played as a file URI; the info key stays the path, since no info
            // list was passed.
            assertEquals("file://" + local, first.localConfiguration.uri.toString());
            assertEquals(local, first.mediaId);
            assertEquals(remote, activity.player.getMediaItemAt(1).localConfiguration.uri.toString());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** The share button offers the recording played now to other apps through the file provider. */
    @Test
    public void shareButtonOffersThePlayedRecordingToOtherApps() throws Exception {
        java.io.File recording = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "174011.mp4");
        java.nio.file.Files.write(recording.toPath(), new byte[] {7});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putStringArrayListExtra("files", new ArrayList<>(Arrays.asList(recording.getPath())));
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        try {
            activity.playerView.findViewById(R.id.share_button).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("video/*", send.getType());
            android.net.Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
            try (java.io.InputStream in = activity.getContentResolver().openInputStream(shared)) {
                assertEquals(7, in.read());
            }
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theTimeBarShowsTheRecordingsMotionAndAiMarks() {
        String key = "content://com.elreto.diplus.logicvideo/video?key=a&start=0&end=60000";
        PlayerActivity.RectInfo info = new PlayerActivity.RectInfo();
        info.rects = new ArrayList<>(Arrays.asList(new RectF(0.1f, 20, 0.2f, 30)));
        info.plainRects = new ArrayList<>(Arrays.asList(new RectF(0.3f, 0, 0.4f, 0)));
        info.flaggedRects = new ArrayList<>(Arrays.asList(new RectF(0.5f, 0, 0.6f, 0)));
        // As the player's prefetch leaves them once the recording's info is read.
        PlayerActivity.rectCache.put(key, info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putStringArrayListExtra("files", new ArrayList<>(Arrays.asList(key)));
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        try {
            PlayerActivity activity = controller.get();
            // A seek with the controls shown updates the progress, as playing does.
            activity.playerView.showController();
            activity.player.seekTo(1000);
            shadowOf(Looper.getMainLooper()).idle();
            DiTimeBar bar = activity.playerView.findViewById(R.id.exo_progress);
            assertEquals(info.plainRects, bar.ranges);
            assertEquals(info.flaggedRects, bar.highlights);
            assertEquals(info.rects, bar.marks);
            assertEquals(bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight(), bar.scale);
        } finally {
            PlayerActivity.rectCache.remove(key);
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void withoutALiveLicensedLauncherBoxesAreNotFilteredByTheDetector() {
        PlayerActivity.FileAiExtHashMap cache = new PlayerActivity.FileAiExtHashMap(10);
        DiMp4CusInfo info = new DiMp4CusInfo();
        DetectorResult outside = new DetectorResult("person", 0.9f, 0.9f, 0.9f, 0.05f, 0.05f);
        info.items.add(new DiMp4CusInfo.Item(1000, new DetectorResult[]{outside}));
        info.items.add(new DiMp4CusInfo.Item(3500, new DetectorResult[]{outside}));
        info.items.add(new DiMp4CusInfo.Item(9000, new DetectorResult[]{outside}));
        // Outside the requested range, so dropped.
        info.items.add(new DiMp4CusInfo.Item(20000, new DetectorResult[]{outside}));

        NaviActivity.instance = null;
        PlayerActivity.RectInfo rects = cache.buildRects(0, 10000, 10000, info);

        // 1000 and 3500 are less than 3 s apart and form one bar; 9000 starts a second one.
        assertEquals(2, rects.rects.size());
        assertEquals(new RectF(0.1f, 20, 0.45f, 30), rects.rects.get(0));
        assertEquals(new RectF(0.9f, 20, 1.0f, 30), rects.rects.get(1));
        assertEquals(10000, rects.durationMs);
    }

    @Test
    public void motionMarksAreSplitByStrengthAndMergedWhenClose() {
        PlayerActivity.RectInfo rects = new PlayerActivity.RectInfo();
        rects.rects = new ArrayList<>();
        rects.plainRects = new ArrayList<>();
        rects.flaggedRects = new ArrayList<>();
        DiMp4CusInfo info = new DiMp4CusInfo();
        info.motionInfo = 2;
        // Groups of five: time (s), a, b, c, d. A group is flagged when c > 10 or a > 5.
        info.msValues = new short[]{
                10, 1, 0, 1, 0,   // plain at 10 s
                12, 1, 0, 1, 0,   // plain, within 4 s of the last: merged
                30, 6, 0, 1, 0,   // flagged (a > 5)
                50, 0, 0, 11, 0,  // flagged (c > 10), far from the last flagged: new range
                70, 0, 0, 0, 0};  // past the 60 s clip: dropped
        PlayerActivity.FileAiExtHashMap.fillRects(rects, info, 60000f);

        assertEquals(1, rects.plainRects.size());
        assertEquals(10000f / 60000f, rects.plainRects.get(0).left, 1e-6);
        assertEquals(16000f / 60000f, rects.plainRects.get(0).right, 1e-6);
        assertEquals(2, rects.flaggedRects.size());
        assertEquals(30000f / 60000f, rects.flaggedRects.get(0).left, 1e-6);
        assertEquals(50000f / 60000f, rects.flaggedRects.get(1).left, 1e-6);
    }

    /** A shake the host recorded 5 s into a sentry segment marks the player's time bar at 5 s. */
    @Test
    public void sentryMotionPeaksMarkTheTimeBarAtTheirSecond() {
        com.elreto.diplus.service.P2000Service service = com.elreto.diplus.ProgramJoin.startHost();
        try {
            long begin = 1_700_000_000_000L;
            service.recordPeak(begin + 5000, 1200);
            // As SentryRecorder.finishSegment stores the segment's peaks in its info.
            DiMp4CusInfo info = new DiMp4CusInfo();
            info.motionInfo = 1;
            info.msValues = service.readPeaks(begin, begin + 60000).values;
            PlayerActivity.RectInfo rects = new PlayerActivity.RectInfo();
            rects.plainRects = new ArrayList<>();
            rects.flaggedRects = new ArrayList<>();
            PlayerActivity.FileAiExtHashMap.fillRects(rects, info, 60000f);

            assertEquals(1, rects.plainRects.size() + rects.flaggedRects.size());
            RectF mark = rects.flaggedRects.isEmpty() ? rects.plainRects.get(0) : rects.flaggedRects.get(0);
            assertEquals(5000f / 60000f, mark.left, 1e-6);
        } finally {
            service.close();
        }
    }

    @Test
    public void onlyAlarmRecordingsOrStreamsGetBoxes() {
        PlayerActivity.FileAiExtHashMap cache = new PlayerActivity.FileAiExtHashMap(10);
        assertNull(cache.getRects(RuntimeEnvironment.getApplication(), "/sdcard/Recorder/Normal/1.mp4", 60000));
        assertEquals(0, cache.size());
        assertEquals(-1, PlayerActivity.FileAiExtHashMap.parseLongOrDefault("12x"));
        assertEquals(42, PlayerActivity.FileAiExtHashMap.parseLongOrDefault("42"));
    }

    /** The head unit's switch to night mode leaves the player on the recording the user moved to. */
    @Test
    public void nightModeSwitchKeepsTheRecordingPlayed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putStringArrayListExtra("files", new ArrayList<>(Arrays.asList("/sdcard/a.mp4", "/sdcard/b.mp4")));
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        try {
            controller.get().player.seekTo(1, 0);
            android.content.res.Configuration night = new android.content.res.Configuration(controller.get().getResources().getConfiguration());
            night.uiMode = (night.uiMode & ~android.content.res.Configuration.UI_MODE_NIGHT_MASK) | android.content.res.Configuration.UI_MODE_NIGHT_YES;
            controller.configurationChange(night);
            assertEquals("the player went back to the first recording", 1, controller.get().player.getCurrentMediaItemIndex());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
