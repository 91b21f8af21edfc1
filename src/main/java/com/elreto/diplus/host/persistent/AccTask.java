package com.elreto.diplus.host.persistent;

import app.guidance.ScopeClickListener;

/**
 * The command host's handles on the ACC state machine: kind 0 stops it with its timers (the
 * stopTimers command), kind 1 suspends it (stops it, enabled) and kind 2 resumes it (starts it
 * again, disabled).
 */
public final class AccTask implements Runnable {
    public final ScopeClickListener machine;
    public final int kind;

    public AccTask(ScopeClickListener machine, int kind) {
        this.machine = machine;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 2) {
            machine.start();
        } else {
            machine.stop();
        }
    }
}
