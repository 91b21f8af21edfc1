package com.elreto.diplus.service;

import android.os.IBinder;
import android.os.IInterface;

import app.byd.BigDataSubscription;
import app.byd.DiagnosticSession;
import com.elreto.diplus.safe.SafeRunner;

/**
 * Takes what a battery read's session delivers, on the service's timeout thread and only for the
 * read with this token. Temperature (listener a ControlListener): kind 0 a packet, passed on as it
 * comes; kind 1 the whole result, which ends the read. History (listener an EventSink): kind 2 a
 * diagnostic result; the last one ends the read.
 */
public final class CommandTextWatcher implements ServiceConsumer {
    public final P2000Service service;
    public final IBinder key;
    public final long token;
    public final IInterface listener;
    public final int kind;

    public CommandTextWatcher(P2000Service service, IBinder key, long token, IInterface listener, int kind) {
        this.service = service;
        this.key = key;
        this.token = token;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void accept(Object packet) {
        service.timeoutScheduler.post(() -> {
            if (kind == 2) {
                synchronized (service.historyLock) {
                    if (service.historyToken != token || service.historyBinder != key) {
                        return;
                    }
                }
                DiagnosticSession.DiagnosticResult result = (DiagnosticSession.DiagnosticResult) packet;
                SafeRunner.runQuietly(new DispatchTask2(10, listener, result));
                if (result.lastFrame) {
                    service.finishHistoryRead(key, token);
                }
                return;
            }
            synchronized (service.temperatureLock) {
                // A newer request or a finished read makes this session's packets stale.
                if (service.temperatureToken != token || service.temperatureBinder != key) {
                    return;
                }
            }
            if (kind == 0) {
                SafeRunner.runQuietly(new DispatchTask2(7, listener, packet));
                return;
            }
            service.finishTemperatureRead(key);
            SafeRunner.runQuietly(new DispatchTask2(12, listener, ((BigDataSubscription.Payload) packet).data));
        });
    }
}
