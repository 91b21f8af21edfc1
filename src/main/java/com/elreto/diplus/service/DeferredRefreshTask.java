/*
 * Runnable that, when run, hands its service and enabled flag to a SessionTask of kind 3 and runs
 * it through SafeRunner.runQuietly.
 */
package com.elreto.diplus.service;

import com.elreto.diplus.safe.SafeRunner;

public final class DeferredRefreshTask implements Runnable {
    public DeferredRefreshTask(P2000Service service, boolean enabled) {
        this.service = service;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        SafeRunner.runQuietly(new SessionTask(3, this.service, this.enabled));
    }

    public final P2000Service service;
    public final boolean enabled;
}
