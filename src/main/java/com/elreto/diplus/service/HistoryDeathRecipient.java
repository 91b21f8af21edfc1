package com.elreto.diplus.service;

import android.os.IBinder;

/** Ends the battery history read with this token when the client that asked for it dies. */
public final class HistoryDeathRecipient implements IBinder.DeathRecipient {
    public final P2000Service service;
    public final IBinder key;
    public final long token;

    public HistoryDeathRecipient(P2000Service service, IBinder key, long token) {
        this.service = service;
        this.key = key;
        this.token = token;
    }

    @Override
    public final void binderDied() {
        service.finishHistoryRead(key, token);
    }
}
