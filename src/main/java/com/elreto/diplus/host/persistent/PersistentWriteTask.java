package com.elreto.diplus.host.persistent;

import app.trackdb.GpsPoint;

/**
 * A write step of the telemetry host, by kind. 3: appends a GPS fix to the track recorder.
 */
public final class PersistentWriteTask implements PersistentTelemetryHost.IoAction {
    public final PersistentTelemetryHost host;
    public final GpsPoint point;
    public final int kind;

    public PersistentWriteTask(PersistentTelemetryHost host, GpsPoint point, int kind) {
        this.host = host;
        this.point = point;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 3) {
            host.gpsSource.appendPoint(point);
            return;
        }
        throw new UnsupportedOperationException("step " + kind);
    }
}
