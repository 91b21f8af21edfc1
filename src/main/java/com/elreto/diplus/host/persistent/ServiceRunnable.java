package com.elreto.diplus.host.persistent;

/**
 * The telemetry host's listener on the vehicle data: each change asks for one refresh (merged with
 * a refresh already waiting).
 */
public final class ServiceRunnable implements Runnable {
    public final PersistentTelemetryHost host;

    public ServiceRunnable(PersistentTelemetryHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.enqueueRefresh(false);
    }
}
