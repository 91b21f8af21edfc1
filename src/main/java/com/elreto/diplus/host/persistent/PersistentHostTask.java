package com.elreto.diplus.host.persistent;

import java.io.IOException;

/**
 * An I/O step of the telemetry host, by kind. 5: archives the engine-off records once the
 * telemetry database is open: the spooled engine-off sessions and their curves go into it.
 */
public final class PersistentHostTask implements PersistentTelemetryHost.IoAction {
    public final PersistentTelemetryHost host;
    public final int kind;

    public PersistentHostTask(PersistentTelemetryHost host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void run() throws IOException {
        if (kind == 5) {
            host.energyRecorder.persistCurves(host.segmentRecorder.dao);
            return;
        }
        throw new UnsupportedOperationException("step " + kind);
    }
}
