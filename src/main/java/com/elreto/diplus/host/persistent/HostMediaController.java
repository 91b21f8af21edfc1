package com.elreto.diplus.host.persistent;

import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.elreto.diplus.service.P2000Service;

import app.util.SystemConstants;

import java.io.File;
import java.io.IOException;

/**
 * The host's audio: the audio keys of command 74 (play an audio file in or outside the car, cancel,
 * the talk routes), the media-button intents, and the old external routes (megaphone talk, JT talk)
 * next to the new external playback (externalRoute, played by remoteAudio). An old route may only be
 * switched on while the new playback is idle and its release was confirmed.
 */
public final class HostMediaController {
    /** What an audio request came to; the message says why it failed. */
    public static final class Result {
        public final boolean success;
        public final String message;

        public Result(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public final boolean isSuccess() {
            return success;
        }

        @Override
        public final String toString() {
            return success ? "OK" : message;
        }
    }

    public final P2000Service service;
    public final Object lock = new Object();
    public final ExternalPlaybackRoute externalRoute = new ExternalPlaybackRoute();
    public final RemoteAudioController remoteAudio;
    public boolean megaphoneRouteEnabled;
    public boolean jtRouteEnabled;
    public boolean stopped;
    public boolean released;
    public boolean suspended;
    /** Whether the old routes are switched on now, as applyRoutes last set them. */
    public boolean routeActive;

    public HostMediaController(P2000Service service) {
        this.service = service;
        this.remoteAudio = new RemoteAudioController(service, externalRoute);
    }

    /**
     * Callers hold lock. Switches the old talk routes as the two flags ask: while either is on the
     * audio runs in communication mode (the talk path), else back in normal mode. Returns whether
     * the audio system took the mode.
     */
    public final boolean applyRoutes() {
        boolean wanted = !stopped && !released && !suspended && (megaphoneRouteEnabled || jtRouteEnabled);
        AudioManager audioManager = service.appContext.getSystemService(AudioManager.class);
        if (audioManager == null) {
            return false;
        }
        int mode = wanted ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL;
        try {
            audioManager.setMode(mode);
        } catch (RuntimeException e) {
            return false;
        }
        routeActive = wanted;
        return audioManager.getMode() == mode;
    }

    /**
     * Which external audio path a live request takes now: none while the controller is stopped or
     * suspended; the old route while one of the old routes is on; the new remote playback while it
     * is free; none while it is busy or its last release was not confirmed.
     */
    public final com.elreto.conf.ExternalAudioMode$Route resolveAudioRoute() {
        synchronized (lock) {
            if (stopped || released || suspended) {
                return com.elreto.conf.ExternalAudioMode$Route.UNAVAILABLE;
            }
            if (megaphoneRouteEnabled || jtRouteEnabled) {
                return com.elreto.conf.ExternalAudioMode$Route.LEGACY;
            }
            return remoteAudio.isAvailable() && externalRoute.isReleaseConfirmed()
                    ? com.elreto.conf.ExternalAudioMode$Route.MODERN : com.elreto.conf.ExternalAudioMode$Route.UNAVAILABLE;
        }
    }

    /** A file of the audio folder by name; null for a name that leaves the folder or no file. */
    public final File audioFile(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        try {
            File audioDir = new File(service.storage.baseDir, "audio").getCanonicalFile();
            File file = new File(audioDir, name).getCanonicalFile();
            return file.getPath().startsWith(audioDir.getPath() + File.separator) && file.isFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * One audio key of command 74: 3 plays the named file of the audio folder in the car, 6 plays
     * it outside the car, 7 cancels the playback, 8 and 9 switch the megaphone talk route on
     * (9 without the microphone's talk, the same route), 10 switches it off, 12 gives the car's
     * audio back to the inside (ends the outside playback and the talk route), 11 with a level
     * 0..100 sets the music stream's volume (the other volume codes are not in the sources).
     */
    public final Result dispatchKey(int code, int argument, String name) {
        synchronized (lock) {
            if (stopped || released) {
                return new Result(false, "音频控制已停止");
            }
            switch (code) {
                case 3:
                case 6: {
                    File file = audioFile(name);
                    if (file == null) {
                        return new Result(false, "音频文件不存在：" + name);
                    }
                    if (code == 6 && (megaphoneRouteEnabled || jtRouteEnabled)) {
                        return new Result(false, "旧车外路由使用中");
                    }
                    return remoteAudio.play(file, code == 6 ? "outside" : "inside", code == 6)
                            ? new Result(true, null) : new Result(false, "音频播放占用中");
                }
                case 7:
                    return remoteAudio.cancel() ? new Result(true, null) : new Result(false, "车外音频释放未确认");
                case 8:
                case 9:
                case 10: {
                    if (code != 10 && !externalRoute.isReleaseConfirmed()) {
                        return new Result(false, "新车外路由释放未确认");
                    }
                    megaphoneRouteEnabled = code != 10;
                    return applyRoutes() ? new Result(true, null) : new Result(false, "喊话路由切换失败");
                }
                case 12: {
                    boolean releasedOutside = remoteAudio.cancel();
                    megaphoneRouteEnabled = false;
                    jtRouteEnabled = false;
                    boolean routed = applyRoutes();
                    return releasedOutside && routed ? new Result(true, null) : new Result(false, "恢复车内播放失败");
                }
                case 11:
                    // 设置音量N (0..100): the level of the music stream, the one read as 媒体音量
                    if (argument >= 0 && argument <= 100) {
                        service.appContext.getSystemService(AudioManager.class).setStreamVolume(SystemConstants.streamMusic, argument, 0);
                        return new Result(true, null);
                    }
                default:
                    return new Result(false, "不支持的音频指令：" + code);
            }
        }
    }

    /** A media button or a noisy-audio notice stops the playback. */
    public final void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            remoteAudio.cancel();
            return;
        }
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event != null && event.getAction() == KeyEvent.ACTION_UP
                    && (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP
                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE)) {
                remoteAudio.cancel();
            }
        }
    }
}
