/*
 * Plays one clip on behalf of a remote session. PrepareRunnable binds the session, builds a
 * MediaPlayer, requests transient audio focus and prepares asynchronously under a 5000 ms timeout.
 * Playback begins only when both preparation and focus have arrived: whichever arrives second
 * triggers startPlayback, through PreparedListener or AudioFocusListener. Completion, errors,
 * focus loss, the timeout and cancellation through stop all end in stopAndRelease. That method
 * tears down once and then posts a follow-up task to the shared handler thread. The PlaybackState
 * flags and nullable resource fields are changed by the shown callers while they hold this
 * object's monitor.
 */
package app.externalaudio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.view.i_2;

import app.dispatch.CpuUpdateTask;
import app.display.DeathHandler;
import app.util.AppUtils;
import app.util.DescriptorCloser;

import com.elreto.diplus.activity.NaviConsumer;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.ICarExternalAudioCallback;
import com.elreto.diplus.service.PreviewRefreshRunnable;

import java.io.IOException;
import java.util.function.Consumer;

// Lifecycle owner for one-shot external-audio playback.
public final class ExternalAudioPlayer extends PreviewRefreshRunnable.Stub {
    /**
     * Shared by the listeners and runnables. Its stopped flag also makes teardown happen only
     * once.
     */
    public final PlaybackState state = new PlaybackState();
    /**
     * Every player posts to the same single background thread, so timeouts, focus callbacks and
     * post-teardown tasks of all players run one after another there.
     */
    public final Handler handler = HandlerHolder.handler;
    public final DeathHandler deathRecipient = new DeathHandler(this, 2);
    /**
     * Kind 0 makes this the timeout that stops the run. PrepareRunnable posts it 5000 ms ahead,
     * and startPlayback and stopAndRelease remove it.
     */
    public final PrepareRunnable timeoutTask = new PrepareRunnable(this, 0);
    public final Context context;
    public final int resId;
    /**
     * Target passed to LoudnessEnhancer.setTargetGain, in millibels. A value of zero or below
     * skips the enhancer.
     */
    public final int targetGain;
    public final AudioAttributes audioAttributes;
    public final ICarExternalAudioCallback session;
    public final Consumer<ExternalAudioPlayer> onFinished;
    /**
     * Created by PrepareRunnable and set back to null by stopAndRelease after release.
     */
    public MediaPlayer mediaPlayer;
    public LoudnessEnhancer loudnessEnhancer;
    /**
     * Descriptor supplied by the caller. When it is null, the raw resource resId is played
     * instead. setDataSource consumes and clears it; otherwise teardown closes it.
     */
    public ParcelFileDescriptor fileDescriptor;
    public AudioManager audioManager;
    public AudioFocusRequest focusRequest;
    /**
     * Set once the host has confirmed this run, so later bindSession calls return early.
     */
    public boolean sessionBound;
    /**
     * True while the death recipient is linked, so teardown unlinks only what was actually linked.
     */
    public boolean deathLinked;
    /**
     * Stays true unless MediaPlayer.release throws during teardown. Both stop and stopAndRelease
     * return this value.
     */
    public boolean released = true;

    /**
     * Nested holder, so the thread is created and started only when the handler is first read,
     * which happens when the first player is constructed.
     */
    public static final class HandlerHolder {
        static {
            HandlerThread t = new HandlerThread("CarExternalAudio");
            t.start();
            handler = new Handler(t.getLooper());
        }
        public static final Handler handler;
    }

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * Either fd or resId supplies the audio, and setDataSource prefers fd when it is non-null.
     * Nothing starts here; PrepareRunnable drives the work.
     */
    public ExternalAudioPlayer(Context context, ParcelFileDescriptor fd, int resId, AudioAttributes audioAttributes, int targetGain, ICarExternalAudioCallback session, NaviConsumer onFinished) {
        this.context = context;
        this.fileDescriptor = fd;
        this.resId = resId;
        this.targetGain = targetGain;
        this.audioAttributes = audioAttributes;
        this.session = session;
        this.onFinished = onFinished;
    }

    /**
     * Cancellation entry from the remote interface. After the first stop, later calls change
     * nothing and return the same released value.
     */
    @Override
    public final boolean stop() {
        return stopAndRelease("\u64ad\u653e\u5df2\u53d6\u6d88", false);
    }

    /**
     * Links to the session binder's death and asks the host to confirm this run. Returns true only
     * when the host confirms and no stop happened in the meantime. A repeat call after a
     * successful bind returns true without linking again.
     */
    public final boolean bindSession() {
        try {
            synchronized (this) {
                if (state.stopped) return false;
                if (sessionBound) return true;
                IBinder b = session.asBinder();
                b.linkToDeath(deathRecipient, 0);
                deathLinked = true;
            }
            // Called outside the lock so this monitor is not held across the remote call. A stop
            // can happen in that gap, which is why stopped is checked again below.
            if (!session.confirmSession(this)) {
                stopAndRelease("\u5bbf\u4e3b\u5df2\u53d6\u6d88\u6216\u66ff\u6362\u6b64\u6b21\u6267\u884c", false);
                return false;
            }
            synchronized (this) {
                sessionBound = true;
                return !state.stopped;
            }
        } catch (Throwable t) {
            // The reason carries the cause's toString when there is a cause, otherwise the
            // throwable's own.
            Throwable c = t.getCause();
            stopAndRelease("\u786e\u8ba4\u5bbf\u4e3b\u4f1a\u8bdd\u5931\u8d25\uff1a" + (c != null ? c : t).toString(), false);
            return false;
        }
    }

    /**
     * Runs with the new MediaPlayer already stored in mediaPlayer. A supplied descriptor is closed
     * straight after use, because MediaPlayer allows closing it once setDataSource returns.
     * Nulling the field keeps teardown from closing it a second time.
     */
    public final void setDataSource() throws IOException {
        ParcelFileDescriptor fd = this.fileDescriptor;
        if (fd != null) {
            this.mediaPlayer.setDataSource(fd.getFileDescriptor());
            this.fileDescriptor.close();
            this.fileDescriptor = null;
            return;
        }
        // A raw resource can sit inside the package file, so the start offset and length mark out
        // the clip within the shared descriptor.
        AssetFileDescriptor afd = this.context.getResources().openRawResourceFd(this.resId);
        try {
            this.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (Throwable t) {
            if (afd != null) {
                try {
                    afd.close();
                } catch (Throwable t1) {
                    t.addSuppressed(t1);
                }
            }
            throw t;
        }
        afd.close();
    }

    /**
     * Asks for transient focus and accepts a delayed grant. A direct grant sets focusGranted. A
     * delayed answer leaves it false until AudioFocusListener receives AUDIOFOCUS_GAIN. Any other
     * result throws, and the caller turns that into a stop.
     */
    public final void requestFocus() {
        this.audioManager = this.context.getSystemService(AudioManager.class);
        AudioManager manager = this.audioManager;
        if (manager == null) {
            throw new IllegalStateException("AudioManager \u4e0d\u53ef\u7528");
        }
        AudioManager.OnAudioFocusChangeListener focusListener = new AudioFocusListener(this);
        // Focus callbacks are delivered on the shared handler thread.
        this.focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(this.audioAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(focusListener, handler)
                .build();
        int result = manager.requestAudioFocus(this.focusRequest);
        if (result != AudioManager.AUDIOFOCUS_GAIN) {
            if (result != AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                throw new IllegalStateException("\u8f66\u5916\u97f3\u9891\u7126\u70b9\u88ab\u62d2\u7edd");
            }
            return;
        }
        state.focusGranted = true;
    }

    /**
     * Proceeds only when the run is neither stopped nor started and is prepared, loading and
     * granted focus. Both PreparedListener and AudioFocusListener call it under this object's
     * lock, and only the later of the two actually starts playback.
     */
    public final void startPlayback() {
        PlaybackState state = this.state;
        boolean cond = (!state.stopped && !state.started) &&
                (state.prepared && state.loading) &&
                state.focusGranted;
        
        if (!cond) return;
        // Set before any work, so a second call returns at the guard even when start fails.
        this.state.started = true;
        Throwable t = null;
        boolean shouldCatch = false;
        
        try {
            int gain = this.targetGain;
            // Example: a targetGain of 600 asks for +6 dB. A value of 0 or below plays at normal
            // level with no effect attached.
            if (gain > 0) {
                try {
                    this.loudnessEnhancer = new LoudnessEnhancer(this.mediaPlayer.getAudioSessionId());
                    this.loudnessEnhancer.setTargetGain(gain);
                    this.loudnessEnhancer.setEnabled(true);
                } catch (Throwable err) {
                    // Playback goes on without the enhancer.
                    AudioEffect enhancer = this.loudnessEnhancer;
                    // If the constructor threw, loudnessEnhancer is still null and nothing needs
                    // releasing. If a later setter threw, the half-configured effect is released
                    // and dropped.
                    if (enhancer != null) {
                        try {
                            enhancer.release();
                        } catch (Throwable err2) {
                            if (AppUtils.wirelessAdbEnabled) {
                                Log.i("diplus", "NoRet", err2);
                            }
                        }
                        this.loudnessEnhancer = null;
                    }
                }
            }
            
            this.mediaPlayer.start();
            // The timeout is cancelled only after start succeeds; if anything above throws,
            // stopAndRelease removes it instead.
            this.handler.removeCallbacks(this.timeoutTask);
            this.session.resetAudio();
        } catch (Throwable finalErr) {
            shouldCatch = true;
            t = finalErr;
        }
        
        // Failures from the start call, the timeout removal or the session call all lead to the
        // same stop, reporting the cause when there is one.
        if (shouldCatch) {
            Throwable cause = t.getCause();
            stopAndRelease("\u8f66\u5916\u64ad\u653e\u5668\u542f\u52a8\u5931\u8d25\uff1a" + (cause != null ? cause : t).toString(), false);
        }
    }

    /**
     * Teardown guarded by stopped. The first call releases everything in order and posts a
     * CpuUpdateTask; later calls return the recorded released flag at once. CompletionListener
     * passes true for completedNaturally. The other listeners, the timeout and cancellation pass
     * false.
     */
    public final synchronized boolean stopAndRelease(String reason, boolean completedNaturally) {
        PlaybackState s = this.state;
        boolean changedFlag = true;
        if (s.stopped) changedFlag = false;
        else s.stopped = true;
        
        if (!changedFlag) return this.released;
        
        // Removed first so the timeout cannot fire after teardown.
        this.handler.removeCallbacks(this.timeoutTask);
        MediaPlayer player = this.mediaPlayer;
        if (player != null) {
            // A failure to release the player is recorded in released rather than thrown, so the
            // rest of the teardown still runs.
            try { player.release(); } catch (Throwable t) { this.released = false; }
            this.mediaPlayer = null;
        }
        AudioEffect enhancer = this.loudnessEnhancer;
        if (enhancer != null) {
            try { enhancer.release(); } catch (Throwable err) {
                if (AppUtils.wirelessAdbEnabled) Log.i("diplus", "NoRet", err);
            }
            this.loudnessEnhancer = null;
        }
        ParcelFileDescriptor fd = this.fileDescriptor;
        if (fd != null) {
            // Reached only when setDataSource never consumed the descriptor, for example when the
            // run stops before preparation.
            SafeRunner.runQuietly(new DescriptorCloser(fd, 10));
            this.fileDescriptor = null;
        }
        AudioFocusRequest req = this.focusRequest;
        if (req != null) {
            AudioManager manager = this.audioManager;
            if (manager != null) {
                // Failures here and during unlinking are only logged, and only when
                // AppUtils.wirelessAdbEnabled is set, so teardown carries on.
                try { i_2.n(manager, req); } catch (Throwable t) {
                    if (AppUtils.wirelessAdbEnabled) Log.i("diplus", "NoRet", t);
                }
            }
        }
        // Guarded so that a run stopped before bindSession linked the recipient does not call
        // unlinkToDeath.
        if (this.deathLinked) {
            try { this.session.asBinder().unlinkToDeath(this.deathRecipient, 0); }
            catch (Throwable err) {
                if (AppUtils.wirelessAdbEnabled) Log.i("diplus", "NoRet", err);
            }
            this.deathLinked = false;
        }
        AppUtils.logMessage("\u65b0\u8f66\u5916\u97f3\u9891\u7ed3\u675f\uff1a" + reason + ", released=" + this.released);
        // Posted so the follow-up runs later on the shared handler thread rather than inside this
        // synchronized method. It carries the completion flag, the release result and the reason.
        handler.post(new CpuUpdateTask(
            this,
            completedNaturally,
            this.released,
            reason,
            2
        ));
        return this.released;
    }
}
