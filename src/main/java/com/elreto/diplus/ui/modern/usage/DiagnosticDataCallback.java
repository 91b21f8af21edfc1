/*
 * Forwards read events for BatteryDiagnosticPanel onto the panel's main-looper handler. Each event
 * carries the token of the request it belongs to, and onError uses it to skip results of a
 * replaced request. Readings are handed on with their update time and snapshot flag.
 */
package com.elreto.diplus.ui.modern.usage;

import com.elreto.diplus.safe.EventSink;

public final class DiagnosticDataCallback extends EventSink.BaseEventSink {

    public final BatteryDiagnosticPanel diagnostic;
    public final long token;

    public DiagnosticDataCallback(BatteryDiagnosticPanel diagnostic, long token) {
        this.diagnostic = diagnostic;
        this.token = token;
    }

    @Override
    public void onStart() {
        diagnostic.handler.post(new androidx.media3.exoplayer.audio.d_2(this, token, 8));
    }

    @Override
    public void onValues(int[] values, int unavailableFrom, long updateTime, boolean snapshot) {
        diagnostic.handler.post(new ReadingUpdateTask(this, token, values, updateTime, snapshot));
    }

    @Override
    public void onError(String message) {
        // A failed read is shown in the panel's status line, unless a newer request replaced it.
        diagnostic.handler.post(() -> {
            if (token != diagnostic.requestToken) return;
            diagnostic.readFailed = true;
            diagnostic.refreshStatus();
        });
    }
}
