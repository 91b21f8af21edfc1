package com.elreto.diplus.service;

import android.os.IBinder;

import app.byd.BigDataSession;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.safe.SecondaryListener;

/**
 * Takes what a cell voltage read's session delivers, on the service's timeout thread and only for
 * the read with this token: kind 0 a frame, passed on as it comes; kind 1 the whole result, which
 * ends the read.
 */
public final class EngineListener implements PacketSink {
    public final P2000Service service;
    public final IBinder key;
    public final long token;
    public final SecondaryListener listener;
    public final int kind;

    public EngineListener(P2000Service service, IBinder key, long token, SecondaryListener listener, int kind) {
        this.service = service;
        this.key = key;
        this.token = token;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void accept(Object packet) {
        service.timeoutScheduler.post(() -> {
            synchronized (service.voltageLock) {
                // A newer request or a finished read makes this session's packets stale.
                if (service.voltageToken != token || service.voltageBinder != key) {
                    return;
                }
            }
            if (kind == 0) {
                SafeRunner.runQuietly(new DispatchTask2(6, listener, packet));
                return;
            }
            service.finishVoltageRead(key);
            SafeRunner.runQuietly(new DispatchTask2(11, listener, ((BigDataSession.Payload) packet).data));
        });
    }
}
