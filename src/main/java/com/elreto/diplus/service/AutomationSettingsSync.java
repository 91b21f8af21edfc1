package com.elreto.diplus.service;

import android.os.IBinder;

import com.elreto.diplus.safe.EventSink;
import com.elreto.diplus.safe.SafeRunner;

/**
 * Ends a battery history read that did not finish, if it is still the read with this token, and
 * tells the listener: kind 0 the session failed (handed to the timeout thread, out of the
 * session's lock), kind 1 the 120 s timeout ran out.
 */
public final class AutomationSettingsSync implements Runnable {
    public final P2000Service service;
    public final EventSink listener;
    public final IBinder key;
    public final long token;
    public final int kind;

    public AutomationSettingsSync(P2000Service service, EventSink listener, IBinder key, long token, int kind) {
        this.service = service;
        this.listener = listener;
        this.key = key;
        this.token = token;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            service.timeoutScheduler.post(new AutomationSettingsSync(service, listener, key, token, 2));
            return;
        }
        synchronized (service.historyLock) {
            if (service.historyToken != token || service.historyBinder != key) {
                return;
            }
        }
        service.finishHistoryRead(key, token);
        String message = kind == 1 ? "电池历史诊断读取超时" : "电池历史诊断读取失败";
        SafeRunner.runQuietly(() -> listener.onError(message));
    }
}
