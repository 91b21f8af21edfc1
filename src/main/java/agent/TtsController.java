/*
 * Manages one TextToSpeech engine on a main-looper handler: starting it, speaking utterances,
 * shutting it down, and retrying failed starts on a fixed backoff, while starting or stopping
 * TTSService. Each start captures an incremented generation for its init listener and its 5-second
 * timeout task, and shutdown bumps generation again. An engine named "BYD" turns off both start
 * and retry. close cancels pending tasks, resets retry state, shuts the engine down and asks for
 * the service to stop.
 */
package agent;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.safe.VehicleControlBase;
import com.elreto.diplus.common.AdbHelper;
import com.elreto.diplus.service.TTSService;

import app.util.AppUtils;

public final class TtsController implements AutoCloseable {
    /**
     * Retry n (counting from 0) waits RETRY_DELAYS_MS[n], and after four retries none are
     * scheduled until close resets retryCount.
     */
    public static final long[] RETRY_DELAYS_MS = {1000, 3000, 5000, 10000};
    public final Context appContext;
    public final Handler handler;
    public final VehicleControlBase host;
    public final SpeechTask retryTask = new SpeechTask(this, 0);
    public final SpeechTask timeoutTask = new SpeechTask(this, 1);
    public String engineName = "";
    public Boolean lastServiceState;
    public TextToSpeech tts;
    public String pendingText;
    public int pendingSpeakId = -1;
    public int retryCount;
    public int generation;
    public boolean starting;
    public boolean initialized;
    public boolean retryPending;
    public boolean ttsReady;

    public TtsController(Context context, VehicleControlBase host) {
        this.appContext = context.getApplicationContext();
        this.host = host;
        handler = new Handler(context.getMainLooper());
    }

    public final void setServiceRunning(boolean running, boolean force) {
        // Skips the call when the state is unchanged unless forced, and a null lastServiceState
        // means the first call always acts.
        if (force || lastServiceState == null || lastServiceState != running) {
            Intent intent = new Intent(appContext, TTSService.class);
            boolean ok = (Boolean) SafeRunner.callOrDefault(
                    new androidx.navigation.ui.a(this, running, intent, 4), Boolean.FALSE);
            // The state is recorded only on success, so a failed call is attempted again next
            // time.
            if (ok) {
                lastServiceState = running;
            }
        }
    }

    public final boolean speak(int speakId, String text) {
        TextToSpeech engine = tts;
        // Returns false instead of queueing while no engine is ready.
        if (engine == null || !ttsReady) {
            return false;
        }
        // speakId travels as the utterance id; the text is queued behind what is speaking.
        return (Boolean) SafeRunner.callOrDefault(
                () -> engine.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(speakId)) == TextToSpeech.SUCCESS,
                Boolean.FALSE);
    }

    public final void initTts() {
        // Prevents a second engine while one is starting or already exists.
        if ("BYD".equals(engineName) || starting || tts != null) {
            return;
        }
        handler.removeCallbacks(retryTask);
        retryPending = false;
        ttsReady = false;
        starting = true;
        int currentGeneration = ++generation;
        AdbHelper appCache = AppUtils.appCache;
        try {
            tts = new TextToSpeech(appContext, new SpeechInitListener(this, currentGeneration), engineName);
            // The 5000 ms timeout task is tagged with this start's generation.
            handler.postDelayed(new androidx.core.content.res.a(currentGeneration, 8, this), 5000);
        } catch (Throwable ignored) {
            AdbHelper appCacheOnError = AppUtils.appCache;
            // starting is cleared first because scheduleRetry returns early while it is true.
            starting = false;
            tts = null;
            scheduleRetry();
        }
    }

    public final void shutdownTts() {
        TextToSpeech engine = tts;
        // The field is cleared before stop and shutdown, so speak sees no engine while teardown
        // runs.
        tts = null;
        ttsReady = false;
        starting = false;
        generation++;
        if (engine != null) {
            try {
                engine.stop();
                engine.shutdown();
            } catch (Throwable t) {
                if (AppUtils.wirelessAdbEnabled) {
                    Log.i("diplus", "NoRet", t);
                }
            }
        }
    }

    public final void scheduleRetry() {
        if ("BYD".equals(engineName)) {
            return;
        }
        if (retryPending || starting) {
            return;
        }
        int index = retryCount++;
        // For example, retryCount 2 gives a 5000 ms delay, while index 4 gives -1 and gives up,
        // though retryCount is still incremented.
        long delay = index >= 0 && index < RETRY_DELAYS_MS.length ? RETRY_DELAYS_MS[index] : -1;
        if (delay < 0) {
            AdbHelper appCache = AppUtils.appCache;
            return;
        }
        retryPending = true;
        AdbHelper appCache = AppUtils.appCache;
        handler.postDelayed(retryTask, delay);
    }

    @Override
    public final synchronized void close() {
        // Both tasks are cancelled before shutdown so neither runs against a torn-down engine.
        handler.removeCallbacks(retryTask);
        handler.removeCallbacks(timeoutTask);
        retryPending = false;
        retryCount = 0;
        pendingText = null;
        pendingSpeakId = -1;
        shutdownTts();
        // Not forced, so this is skipped when the service is already recorded as stopped.
        setServiceRunning(false, false);
    }

}
