package com.elreto.diplus.host.persistent;

import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.elreto.diplus.activity.RemoteAudioActivity;
import com.elreto.diplus.service.ICarExternalAudioCallback;
import com.elreto.diplus.service.ICarExternalAudioSession;
import com.elreto.diplus.service.P2000Service;

import java.io.File;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.display.DeathHandler;
import app.util.AppUtils;

/**
 * Plays one audio session at a time for the host: a file is handed to {@link RemoteAudioActivity}
 * (which plays it and reports back through a {@link PlayerCallback}), live audio is started through
 * the session's own starter. A player that does not attach and start within 5 s, or whose process
 * dies, ends the session. Sessions played outside the car hold the external route meanwhile.
 */
public final class RemoteAudioController {
    public static final long START_TIMEOUT_MS = 5000L;

    public final P2000Service service;
    public final ExternalPlaybackRoute route;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public AudioSession currentSession;
    /** Set when a player did not confirm that it let the audio go. */
    public boolean releaseFailed;

    public RemoteAudioController(P2000Service service, ExternalPlaybackRoute route) {
        this.service = service;
        this.route = route;
    }

    /** True while no session runs and no earlier one was left unreleased. */
    public final synchronized boolean isAvailable() {
        return currentSession == null && !releaseFailed;
    }

    /** Starts playing file (outside the car when outside is true); false while another session runs. */
    public final synchronized boolean play(File file, String owner, boolean outside) {
        if (!isAvailable() || file == null || !file.isFile()) {
            return false;
        }
        AudioSession session = new AudioSession(file, owner, null, null);
        session.outside = outside;
        currentSession = session;
        mainHandler.post(() -> start(session));
        return true;
    }

    /** On the main thread: starts the session made current. */
    public final void start(AudioSession session) {
        synchronized (this) {
            if (currentSession != session || session.ended) {
                return;
            }
        }
        if (session.file == null) {
            startLive(session);
        } else {
            startActivityPlayer(session);
        }
    }

    public final void startLive(AudioSession session) {
        try {
            session.liveStarted = true;
            session.liveStarter.accept(session.attributes,
                    (Consumer<Throwable>) error -> mainHandler.post(() -> finish(session, false, false,
                            "实时音频中断：" + error)));
        } catch (Throwable e) {
            finish(session, false, false, "实时音频启动失败：" + (e.getCause() != null ? e.getCause() : e));
        }
    }

    public final void startActivityPlayer(AudioSession session) {
        PlayerCallback callback = new PlayerCallback(session);
        session.callback = callback;
        if (session.outside) {
            session.client = route.acquire(callback);
            if (session.client == null) {
                finish(session, false, true, "车外播放通道被占用");
                return;
            }
        }
        // The intent carries its own copy of the descriptor, so this one is closed here.
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(session.file, ParcelFileDescriptor.MODE_READ_ONLY)) {
            Bundle bundle = new Bundle();
            bundle.putBinder("carExternalCallback", callback);
            Intent intent = new Intent(service.appContext, RemoteAudioActivity.class)
                    .setAction("com.elreto.diplus.action.PLAY_REMOTE_AUDIO")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra("source", descriptor)
                    .putExtra("carExternalAttributes", session.attributes)
                    .putExtra("targetGain", AppUtils.errorCount)
                    .putExtra("carExternalCallback", bundle);
            service.appContext.startActivity(intent);
            mainHandler.postDelayed(callback.startTimeout, START_TIMEOUT_MS);
        } catch (Throwable e) {
            finish(session, false, true, "车外 Activity 启动失败：" + e);
        }
    }

    /**
     * Ends session if it is the current one: the player is asked to stop unless stopped says it
     * already has, and the route is given up. Returns whether the audio was let go.
     */
    public final synchronized boolean finish(AudioSession session, boolean success, boolean stopped, String reason) {
        if (currentSession != session) {
            return !releaseFailed;
        }
        currentSession = null;
        session.ended = true;
        PlayerCallback callback = session.callback;
        if (callback != null) {
            mainHandler.removeCallbacks(callback.startTimeout);
        }
        if (!stopped) {
            try {
                if (session.stopCheck != null) {
                    stopped = !session.liveStarted || session.stopCheck.getAsBoolean();
                } else {
                    ICarExternalAudioSession player = callback == null ? null : callback.player;
                    stopped = player == null || player.stop();
                }
            } catch (Throwable e) {
                stopped = false;
            }
        }
        if (callback != null) {
            callback.detach();
        }
        if (session.client != null) {
            route.release(session.client, stopped);
        }
        releaseFailed |= !stopped;
        AppUtils.logMessage("P2000 车外会话结束 owner=" + session.owner + ", success=" + (success && stopped)
                + ", released=" + stopped + ", reason=" + reason);
        return stopped;
    }

    /** Ends the running session; true when nothing is left unreleased. */
    public final synchronized boolean cancel() {
        AudioSession session = currentSession;
        return session == null ? !releaseFailed : finish(session, false, false, "取消车外音频");
    }

    /** One session: a file to play, or live audio started by liveStarter and stopped by stopCheck. */
    public final class AudioSession {
        public final File file;
        public final String owner;
        public final BiConsumer<AudioAttributes, Consumer<Throwable>> liveStarter;
        public final BooleanSupplier stopCheck;
        public final AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
        public boolean outside;
        public boolean ended;
        public boolean liveStarted;
        public PlayerCallback callback;
        public ExternalPlaybackRoute.Client client;

        public AudioSession(File file, String owner, BiConsumer liveStarter, BooleanSupplier stopCheck) {
            this.file = file;
            this.owner = owner;
            this.liveStarter = liveStarter;
            this.stopCheck = stopCheck;
        }
    }

    /**
     * The binder the player reports through: confirmSession attaches its session (once, while the
     * session is current), resetAudio says playback started, updateAudio that it ended.
     */
    public final class PlayerCallback extends ICarExternalAudioCallback.Stub {
        public final RemoteAudioController controller = RemoteAudioController.this;
        public final AudioSession session;
        public final DeathHandler deathRecipient = new DeathHandler(this, 1);
        public final ActivityTimeoutTask startTimeout = new ActivityTimeoutTask(this, 0);
        public ICarExternalAudioSession player;
        public IBinder playerBinder;

        public PlayerCallback(AudioSession session) {
            this.session = session;
        }

        @Override
        public final boolean confirmSession(ICarExternalAudioSession player) throws RemoteException {
            synchronized (controller) {
                if (controller.currentSession != session || this.player != null || player == null) {
                    return false;
                }
                IBinder binder = player.asBinder();
                binder.linkToDeath(deathRecipient, 0);
                this.player = player;
                this.playerBinder = binder;
                return true;
            }
        }

        @Override
        public final void resetAudio() {
            mainHandler.removeCallbacks(startTimeout);
            if (session.client != null) {
                route.started(session.client);
            }
        }

        @Override
        public final void updateAudio(String reason, boolean success, boolean released) {
            mainHandler.post(() -> finish(session, success, released, reason));
        }

        /** Stops watching the player. */
        public final void detach() {
            IBinder binder = playerBinder;
            playerBinder = null;
            if (binder != null) {
                try {
                    binder.unlinkToDeath(deathRecipient, 0);
                } catch (RuntimeException ignored) {
                }
            }
        }
    }
}
