/*
 * Runs one action on a TtsController for SafeRunner: kinds 0 and 1 close it, and any other kind
 * restarts speech for its configured engine. The restart holds the controller's lock throughout,
 * so the engine name, handler callbacks and retry fields are checked and reset as one step.
 */
package com.elreto.diplus.service;

import agent.TtsController;
import com.elreto.diplus.safe.SafeRunner;
import app.util.AppUtils;

/** Closes the TTS controller or refreshes it for its current engine. */
public final class CloseOrRefreshTask implements SafeRunner.VoidTask {
    public final TtsController receiver;
    public final int kind;

    public CloseOrRefreshTask(TtsController receiver, int kind) {
        this.kind = kind;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
            case 1:
                receiver.close();
                return;
            default:
                refreshEngine();
        }
    }

    private void refreshEngine() {
        TtsController receiver = this.receiver;
        synchronized (receiver) {
            String engine = receiver.engineName;
            if (engine == null) return;

            // Nothing to do for a blank engine name
            boolean blank = true;
            for (int i = 0; i < engine.length(); ) {
                int codePoint = engine.codePointAt(i);
                if (!Character.isWhitespace(codePoint)) {
                    blank = false;
                    break;
                }
                i += Character.charCount(codePoint);
            }
            if (blank) return;

            // The pending timeout is removed before either branch, so one armed by an earlier
            // refresh cannot fire later.
            receiver.handler.removeCallbacks(receiver.timeoutTask);

            // For this engine name the running state follows AppUtils.isDiVehicle, and the timeout
            // is re-armed 5000 ms out only when that flag is set.
            if ("BYD".equals(receiver.engineName)) {
                boolean diVehicle = AppUtils.isDiVehicle;
                receiver.setServiceRunning(diVehicle, true);
                if (diVehicle) {
                    receiver.handler.postDelayed(receiver.timeoutTask, 5000L);
                }
                return;
            }

            // For any other engine, running is cleared and retry state is reset before shutdown,
            // so the new init starts from zero retries with no retry queued.
            receiver.setServiceRunning(false, false);
            receiver.handler.removeCallbacks(receiver.retryTask);
            receiver.retryPending = false;
            receiver.retryCount = 0;
            receiver.shutdownTts();
            receiver.initTts();
        }
    }
}
