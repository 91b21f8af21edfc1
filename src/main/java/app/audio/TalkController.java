/*
 * Runs a talk session. startTalk first stops any previous session, then builds a Session holding
 * the microphone source, a direct buffer of the source's size and a PcmPlayer. It starts the
 * source, tries to enable echo cancellation, hands the player to the caller and starts the
 * AudioTalkPcm thread running DecoderTask. stopTalk clears running, interrupts the thread, tears
 * down the player, echo cancellation and source once, and waits up to one second for the thread.
 * The session is forgotten only when every teardown step succeeded and the thread ended, so after
 * a failed stop the next startTalk throws.
 */
package app.audio;

import android.os.Handler;
import android.os.Looper;

import app.events.AudioSource;
import app.routing.AudioRouter;
import app.util.AppUtils;

import com.elreto.diplus.safe.SafeRunner;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

/**
 * 喊话会话：打开麦克风、尝试启用 AEC，并启动 PCM 线程。
 */
public final class TalkController {
    public final AudioRouter engine;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Session session;

    public TalkController(AudioRouter engine) {
        this.engine = engine;
    }

    public final void startTalk(final Consumer playerReady, final Consumer<Throwable> errorHandler) {
        if (!this.stopTalk()) {
            throw new IllegalStateException("前次喊话未能停止");
        } else {
            Session s = new Session(this.engine, errorHandler);
            this.session = s;

            try {
                s.audioEngine.start();
                // AEC is enabled through SafeRunner.callOrDefault with false as the fallback, so a
                // failure there only leaves AEC off instead of aborting the talk.
                s.aecEnabled = (Boolean) SafeRunner.callOrDefault(
                        new androidx.camera.camera2.internal.compat.workaround.a(s, 23), false);
                if (!s.aecEnabled) {
                    AppUtils.logMessage("喊话 AEC 不可用，保留原有路由和增益继续播放");
                }

                // The player goes to the caller before running is set and the thread is started.
                playerReady.accept(s.player);
                s.running = true;
                s.thread = new Thread(new DecoderTask(this, s, 0), "AudioTalkPcm");
                s.thread.start();
            } catch (Throwable t) {
                this.stopTalk();
                throw new IllegalStateException("" + t.getMessage(), t);
            }
        }
    }

    public final synchronized boolean stopTalk() {
        Session s = this.session;
        if (s == null) {
            return true;
        } else {
            s.running = false;
            Thread thread = s.thread;
            if (thread != null) {
                thread.interrupt();
            }

            // The stopped flag makes the player, AEC and source teardown happen only once, even
            // when stopTalk is called again after a failed join.
            if (!s.stopped) {
                s.stopped = true;

                try {
                    s.player.release();
                } catch (Throwable releaseError) {
                    s.ok = false;
                }

                // Entering and leaving the session's monitor waits until any thread currently
                // synchronised on the session has left that block, before echo cancellation and
                // the source are shut down.
                synchronized (s) {
                }

                if (s.aecEnabled) {
                    try {
                        // A false return from setEchoCancel counts as a failed stop, just like a
                        // throw.
                        s.ok &= s.audioEngine.setEchoCancel(false);
                    } catch (Throwable echoError) {
                        s.ok = false;
                    }
                }

                try {
                    s.audioEngine.release();
                } catch (Throwable engineError) {
                    s.ok = false;
                }
            }

            thread = s.thread;
            // The join is skipped when stopTalk runs on the session's own thread, because that
            // thread can never see itself finish.
            if (thread != null && thread != Thread.currentThread()) {
                try {
                    s.thread.join(1000L);
                } catch (InterruptedException interrupted) {
                    // The interrupt flag is restored and the session is kept, so the stop reports
                    // failure.
                    Thread.currentThread().interrupt();
                    return false;
                }

                // A thread still alive after one second leaves the session in place, and the stop
                // reports failure.
                if (s.thread.isAlive()) {
                    return false;
                }
            }

            boolean ok = s.ok;
            if (ok) {
                this.session = null;
            }

            return ok;
        }
    }

    public static final class Session {
        public final AudioSource.Source audioEngine;
        public final PcmPlayer player;
        public final ByteBuffer buffer;
        public final Consumer<Throwable> errorHandler;
        public volatile boolean running;
        public Thread thread;
        public boolean stopped;
        public boolean ok = true;
        public boolean aecEnabled;

        public Session(AudioRouter engine, Consumer<Throwable> errorHandler) {
            this.errorHandler = errorHandler;
            this.audioEngine = AudioSource.factory.createSource();
            int size = this.audioEngine.getBufferSize();
            // A non-positive buffer size aborts construction after a task for the source is passed
            // to SafeRunner.runQuietly.
            if (size > 0) {
                this.buffer = ByteBuffer.allocateDirect(size);
                this.player = new PcmPlayer(engine);
            } else {
                SafeRunner.runQuietly(new androidx.camera.camera2.internal.compat.workaround.a(this.audioEngine, 24));
                throw new IllegalStateException("无效麦克风缓冲区=" + size);
            }
        }
    }
}
