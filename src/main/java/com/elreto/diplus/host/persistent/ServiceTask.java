package com.elreto.diplus.host.persistent;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.P2000Service;

import app.calverel.ServiceActionRunner;

/**
 * The steps of the ignition/restart signal: kind 23 ends the helper processes (the service's
 * action 23, run on its own thread since it can block), kind 24 tells the connected clients the
 * service's state again, and any other kind (25) does the ACC-on recording work.
 */
public final class ServiceTask implements Runnable {
    public final P2000Service service;
    public final int kind;

    public ServiceTask(P2000Service service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 23:
                SafeRunner.runQuietly(new ServiceActionRunner(service, 23));
                return;
            case 24:
                service.refreshState();
                return;
            default:
                SafeRunner.runQuietly(new ServiceActionRunner(service, kind));
        }
    }
}
