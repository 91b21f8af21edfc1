/*
 * Handles the speech engine's init callback for one TtsController generation, entirely under the
 * controller's lock. Stale callbacks are dropped, and starting is cleared. On success the engine
 * is marked ready, retries are reset, the locale is set to Chinese and any text queued before init
 * is replayed. If init fails, or the queued text cannot be spoken, the engine is shut down and a
 * retry is scheduled, with the text put back for that retry.
 */
package agent;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

import app.util.AppUtils;

public final class SpeechInitListener implements TextToSpeech.OnInitListener {

    public final TtsController owner;
    public final int generation;

    public SpeechInitListener(TtsController c, int gen) {
        this.owner = c;
        this.generation = gen;
    }

    @Override
    public final void onInit(int i) {
        synchronized(this.owner) {
            // Ignore callbacks from an engine instance that has since been replaced
            if (this.generation != this.owner.generation) {
                return;
            }
            this.owner.starting = false;
            TextToSpeech ttsInstance = this.owner.tts;
            // Status 0 is TextToSpeech.SUCCESS.
            if (i == 0 && ttsInstance != null) {
                this.owner.ttsReady = true;
                this.owner.retryCount = 0;

                try {
                    ttsInstance.setLanguage(Locale.CHINA);
                } catch (Throwable e) {
                    if (AppUtils.wirelessAdbEnabled) {
                        Log.i("diplus", "NoRet", e);
                    }
                }

                String pending = this.owner.pendingText;
                if (pending != null) {
                    int id = this.owner.pendingSpeakId;
                    // The pending fields are cleared before speaking and restored below if speak
                    // returns false.
                    this.owner.pendingText = null;
                    this.owner.pendingSpeakId = -1;
                    if (!this.owner.speak(id, pending)) {
                        this.owner.pendingText = pending;
                        this.owner.pendingSpeakId = id;
                        this.owner.shutdownTts();
                        this.owner.scheduleRetry();
                    }
                }
            } else {
                this.owner.shutdownTts();
                this.owner.scheduleRetry();
            }
        }
    }
}
