package com.elreto.diplus.display.instrument;

import android.view.Display;

import com.elreto.diplus.R;

/**
 * Posted by a session once its stream runs on the shared display: if that session is still the
 * manager's, the manager reports the link as in use and starts its retries afresh.
 */
public final class SessionReadyTask implements Runnable {
    public final InstrumentProjectionManager.SessionHolder holder;
    public final Display display;

    public SessionReadyTask(InstrumentProjectionManager.SessionHolder holder, Display display) {
        this.holder = holder;
        this.display = display;
    }

    @Override
    public void run() {
        InstrumentProjectionManager manager = holder.manager;
        synchronized (manager) {
            if (manager.closed || manager.session != holder.session) return;
            manager.display = display;
            manager.retries = 0;
            manager.statusRes = R.string.instrument_usb_active;
        }
    }
}
