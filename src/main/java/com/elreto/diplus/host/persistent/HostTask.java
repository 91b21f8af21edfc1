package com.elreto.diplus.host.persistent;

/**
 * One step of the logic host, chosen by kind: 1 the ACC state machine's settle action (one vehicle
 * sample is taken when due), 2 the command host's restartApp (the service restarts its logic on the
 * main thread), 5 the VPD update at start (on its own thread), 6 and 8 the storage-thread work
 * when ACC turns on (the trip store and telemetry are released).
 */
public final class HostTask implements Runnable {
    public final PersistentLogicHost host;
    public final int kind;

    public HostTask(PersistentLogicHost host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void run() {
        perform();
    }

    public final void perform() {
        PersistentLogicHost host = this.host;
        switch (kind) {
            case 1:
                if (host.running && host.sampleTracker.isDue(1000L)) {
                    host.locationService.enqueueRefresh(true);
                }
                return;
            case 2:
                host.mainHandler.post(host.carService::restart);
                return;
            case 5:
                host.vpdWriter.update();
                return;
            default:
                host.releaseResources();
        }
    }
}
