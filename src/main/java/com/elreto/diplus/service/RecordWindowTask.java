package com.elreto.diplus.service;

import java.util.Locale;

/** Posted work of the recording-status window: kind 1 shows the record timer and ticks it. */
public final class RecordWindowTask implements Runnable {
    public final int seconds;
    public final int kind;
    public final FloatingWindowManager.RecordWindow window;

    public RecordWindowTask(int seconds, int kind, FloatingWindowManager.RecordWindow window) {
        this.seconds = seconds;
        this.kind = kind;
        this.window = window;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                FloatingWindowManager.RecordWindow window = this.window;
                // The timer stops once recording is off or this window was replaced or closed.
                if (!window.recording || window.owner.recordWindow != window || window.timeView == null) {
                    return;
                }
                window.recordDuration = seconds;
                window.timeView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
                window.callbackThread.postDelayed(new RecordWindowTask(seconds + 1, 1, window), 1000L);
                return;
            }
            default:
                throw new IllegalStateException("step " + kind + " is not written here");
        }
    }
}
