package com.elreto.diplus.host.persistent;

/**
 * A task of the telemetry host's worker, by kind: 3 the first task of a start, which records the
 * worker thread (calls made from it run inline instead of waiting on themselves); 4 the 60 s tick,
 * which trims the stores while storage is available; 5 the 10 s tick, which asks for a refresh.
 */
public final class ActionFilter implements Runnable {
    public final PersistentTelemetryHost host;
    public final int kind;

    public ActionFilter(PersistentTelemetryHost host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PersistentTelemetryHost host = this.host;
        switch (kind) {
            case 3:
                host.workerThread = Thread.currentThread();
                return;
            case 4:
                if (host.running && host.storageAvailable && host.segmentRecorder.dao != null) {
                    host.segmentRecorder.trimStorage();
                    host.chargeRecorder.trimStorage();
                }
                return;
            default:
                host.enqueueRefresh(false);
        }
    }
}
