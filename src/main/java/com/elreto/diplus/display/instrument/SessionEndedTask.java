package com.elreto.diplus.display.instrument;

import com.elreto.diplus.R;

/**
 * Posted by a session's output thread when it ends. If it is still the manager's session, the
 * manager lets it go and reports why it ended; an unexpected end with sources still shown starts
 * the session again after 2 s, up to three times, but never after a refusal of authorisation.
 */
public final class SessionEndedTask implements Runnable {
    public final InstrumentProjectionManager.SessionHolder holder;
    public final boolean unexpected;

    public SessionEndedTask(InstrumentProjectionManager.SessionHolder holder, boolean unexpected) {
        this.holder = holder;
        this.unexpected = unexpected;
    }

    @Override
    public void run() {
        InstrumentProjectionManager manager = holder.manager;
        ProjectionSession ended = holder.session;
        synchronized (manager) {
            if (manager.session != ended) return;
            manager.session = null;
            if (manager.closed || manager.sources.isEmpty() || !unexpected) {
                manager.statusRes = R.string.instrument_idle;
                // Sources put while this session was closing start the next one now.
                if (!unexpected) manager.onFirstSource();
                return;
            }
            if (ended.unauthorized) {
                manager.unauthorized = true;
                manager.statusRes = R.string.own_instrument_unauthorized;
                return;
            }
            manager.statusRes = ended.missingUsb ? R.string.instrument_usb_check_cable : R.string.instrument_failed;
            if (manager.retries < 3) {
                manager.retries++;
                manager.service.removeCallbacks(manager.stopTask);
                manager.service.postDelayed(manager.stopTask, 2000);
            }
        }
    }
}
