/*
 * Runnable for TtsController; both branches run under its lock. Kind 0 ends a scheduled retry and
 * starts the engine unless engineName is the fixed vendor name, the engine exists or it is
 * starting. Any other kind marks the service running for that vendor engine.
 */
package agent;

import app.util.AppUtils;

public final class SpeechTask implements Runnable {
    public final int kind;
    public final TtsController manager;

    public SpeechTask(TtsController c, int k) {
        this.manager = c;
        this.kind = k;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                synchronized(this.manager) {
                    this.manager.retryPending = false;
                    if (!"BYD".equals(this.manager.engineName) && this.manager.tts == null && !this.manager.starting) {
                        this.manager.initTts();
                    }
                }
                break;
            default:
                synchronized(this.manager) {
                    if ("BYD".equals(this.manager.engineName)) {
                        this.manager.setServiceRunning(AppUtils.isDiVehicle, true);
                    }
                }
                break;
        }
    }
}
