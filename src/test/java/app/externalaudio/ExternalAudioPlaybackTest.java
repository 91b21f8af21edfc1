package app.externalaudio;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.ParcelFileDescriptor;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.activity.RemoteAudioActivity;
import com.elreto.diplus.host.persistent.HostMediaController;
import com.elreto.diplus.service.ICarExternalAudioCallback;
import com.elreto.diplus.service.ICarExternalAudioSession;
import com.elreto.diplus.service.P2000Service;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Audio the host or another app hands over is played to its end and the player reports back. */
@RunWith(RobolectricTestRunner.class)
public class ExternalAudioPlaybackTest {

    @Before
    public void anyClipPlaysForAFifthOfASecond() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** 迪加车外播放音频文件 plays a file of the audio folder outside the car through RemoteAudioActivity. */
    @Test
    public void audioFilePlayedOutsideRunsToItsEndAndGivesTheSpeakerBack() throws Exception {
        P2000Service service = ProgramJoin.startHost();
        try {
            waitFor(() -> service.persistentHost != null && service.persistentHost.running);
            File audio = new File(service.storage.baseDir, "audio");
            audio.mkdirs();
            Files.write(new File(audio, "hello.mp3").toPath(), new byte[] {1, 2, 3});
            service.persistentHost.commandHost.runScript("迪加车外播放音频文件hello.mp3", false, 0);
            Intent[] started = new Intent[1];
            waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            assertEquals(RemoteAudioActivity.class.getName(), started[0].getComponent().getClassName());
            HostMediaController media = service.media;
            RemoteAudioActivity activity = Robolectric.buildActivity(RemoteAudioActivity.class, started[0]).setup().get();
            ExternalAudioPlayer player = activity.externalPlayer;
            waitFor(() -> player.state.started);
            waitFor(() -> media.remoteAudio.currentSession == null);
            assertTrue(player.state.started);
            assertNull(media.remoteAudio.currentSession);
            assertTrue(media.remoteAudio.isAvailable());
            assertTrue(media.externalRoute.isReleaseConfirmed());
            // The car's other sound gets its focus back.
            assertSame(player.focusRequest, shadowOf(player.audioManager).getLastAbandonedAudioFocusRequest());
            assertTrue(ShadowLog.getLogsForTag("diplus").stream()
                    .anyMatch(log -> log.msg.contains("车外会话结束 owner=outside, success=true, released=true")));
            waitFor(activity::isFinishing);
            assertTrue(activity.isFinishing());
        } finally {
            service.close();
        }
    }

    /** Another app's sound by resource id (startTracking) plays on the main service's SoundPlayer until its end. */
    @Test
    public void builtInSoundAskedThroughTheMainServicePlaysToItsEnd() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            assertTrue(program.main.serviceBinder.startTracking(com.elreto.diplus.R.raw.alert, AudioAttributes.USAGE_NOTIFICATION,
                    AudioAttributes.CONTENT_TYPE_SONIFICATION, 0, 42L, program.main.getRemote()));
            audio.SoundPlayer sounds = program.main.soundPlayer;
            android.media.MediaPlayer playing = sounds.playbacks.get(42L).player;
            assertTrue(playing.isPlaying());
            waitFor(() -> sounds.playbacks.size() == 0);
            assertEquals(0, sounds.playbacks.size());
        } finally {
            program.host.hostService.close();
        }
    }

    /** A clip another app hands the main service (startAudioCapture) plays and its callback hears it start and end. */
    @Test
    public void clipHandedToTheMainServiceReportsItsStartAndNaturalEnd() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp3");
            Files.write(clip.toPath(), new byte[] {1, 2, 3});
            List<String> heard = new CopyOnWriteArrayList<>();
            ICarExternalAudioCallback callback = new ICarExternalAudioCallback.Stub() {
                @Override public boolean confirmSession(ICarExternalAudioSession session) { return heard.add("confirm"); }
                @Override public void resetAudio() { heard.add("started"); }
                @Override public void updateAudio(String reason, boolean success, boolean released) {
                    heard.add("ended success=" + success + " released=" + released);
                }
            };
            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build();
            assertTrue(program.main.serviceBinder.startAudioCapture(
                    ParcelFileDescriptor.open(clip, ParcelFileDescriptor.MODE_READ_ONLY), 0, attributes, 0, callback));
            waitFor(() -> heard.size() == 3);
            assertEquals(Arrays.asList("confirm", "started", "ended success=true released=true"), heard);
        } finally {
            program.host.hostService.close();
        }
    }

    /** A clip another app hands RemoteAudioActivity itself (no host callback) plays on when another app takes the audio focus. */
    @Test
    public void clipHandedToTheScreenPlaysOnWhenAnotherAppTakesTheFocus() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "remote.mp3");
        Files.write(clip.toPath(), new byte[] {1, 2, 3});
        Intent intent = new Intent("com.elreto.diplus.action.PLAY_REMOTE_AUDIO")
                .putExtra("source", ParcelFileDescriptor.open(clip, ParcelFileDescriptor.MODE_READ_ONLY));
        RemoteAudioActivity activity = Robolectric.buildActivity(RemoteAudioActivity.class, intent).setup().get();
        assertTrue(activity.mediaPlayer.isPlaying());
        AudioManager audio = activity.getSystemService(AudioManager.class);
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse("the clip was stopped by the focus loss", activity.isFinishing());
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    /** The head unit's switch to night mode while a clip plays outside does not stop the clip. */
    @Test
    public void clipHandedToTheScreenPlaysOnThroughANightModeSwitch() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "remote.mp3");
        Files.write(clip.toPath(), new byte[] {1, 2, 3});
        Intent intent = new Intent("com.elreto.diplus.action.PLAY_REMOTE_AUDIO")
                .putExtra("source", ParcelFileDescriptor.open(clip, ParcelFileDescriptor.MODE_READ_ONLY));
        org.robolectric.android.controller.ActivityController<RemoteAudioActivity> controller =
                Robolectric.buildActivity(RemoteAudioActivity.class, intent).setup();
        android.media.MediaPlayer playing = controller.get().mediaPlayer;
        android.content.res.Configuration night = new android.content.res.Configuration(controller.get().getResources().getConfiguration());
        night.uiMode = (night.uiMode & ~android.content.res.Configuration.UI_MODE_NIGHT_MASK) | android.content.res.Configuration.UI_MODE_NIGHT_YES;
        controller.configurationChange(night);
        assertEquals("the clip was stopped by the night switch", ShadowMediaPlayer.State.STARTED, shadowOf(playing).getState());
    }
}
