package com.elreto.diplus.host.persistent;

import java.util.concurrent.Callable;

/**
 * Kind 0: the storage resume's telemetry step, on the telemetry worker. With telemetry running,
 * storage counts as available again: the segment store opens, what was spooled meanwhile is
 * replayed, the GPS track recording the release stopped follows its switch again, and a refresh
 * that records is queued. False while telemetry is stopped. The car's power level, which gates the
 * GPS track, is read again as start reads it (a start while the car was off read 0).
 */
public final class TelemetryStorageTask implements Callable<Object> {
    public final PersistentTelemetryHost host;
    public final int kind;

    public TelemetryStorageTask(PersistentTelemetryHost host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        if (!host.running) {
            return Boolean.FALSE;
        }
        host.segmentRecorder.open(System.currentTimeMillis());
        host.storageAvailable = true;
        host.storageState = host.service.getData().powerLevel;
        host.restoreFromBuffer();
        host.updateRecording(host.service.settings.recordGpsTrack);
        host.enqueueRefresh(true);
        return Boolean.TRUE;
    }
}
