package jobs;

import app.trackdb.GpsPoint;

import com.elreto.diplus.host.persistent.PersistentTelemetryHost;

/**
 * Hands one GPS point to the telemetry host's track recorder and to the elevation of the trip open
 * now; runs on the telemetry executor so points are appended in order with the other recorder work.
 */
public final class PointTask implements Runnable {
    public final int kind;
    public final PersistentTelemetryHost host;
    public final GpsPoint point;

    public PointTask(int kind, PersistentTelemetryHost host, GpsPoint point) {
        this.kind = kind;
        this.host = host;
        this.point = point;
    }

    @Override
    public final void run() {
        host.gpsSource.appendPoint(point);
        elevation.ElevationState trip = host.elevationRecorder.accumulator;
        if (trip != null) {
            trip.onPoint(point);
        }
    }
}
