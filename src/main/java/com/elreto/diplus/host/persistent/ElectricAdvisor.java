package com.elreto.diplus.host.persistent;

import app.gps.chunks.TrackSummary;
import app.telemetry.db.ChargingSession;
import app.telemetry.db.TelemetryDao;
import app.trackdb.DatabaseStats;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

/**
 * A call on the telemetry host's worker, by kind: 1 the last task of a stop (the charge curve tail,
 * summary and the segment store are written out and closed), 2 the status, 3 the ongoing charging
 * session, 4 the usable battery capacity estimated by the newest completed charging session that
 * gave one.
 */
public final class ElectricAdvisor implements Callable<Object> {
    public final PersistentTelemetryHost host;
    public final int kind;

    public ElectricAdvisor(PersistentTelemetryHost host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        PersistentTelemetryHost host = this.host;
        VehicleTelemetryRecorder recorder = host.segmentRecorder;
        switch (kind) {
            case 1:
                host.chargeRecorder.spool.writeTail();
                host.chargeRecorder.flushSummary();
                recorder.close();
                return Boolean.TRUE;
            case 2: {
                LinkedHashMap<String, Object> status = new LinkedHashMap<>();
                status.put("available", host.storageAvailable && recorder.dao != null);
                status.put("running", host.running);
                status.put("recording", host.recordingEnabled);
                status.put("deferredSnapshots", host.deferredSnapshots.size());
                status.put("droppedSnapshots", host.deferredCount);
                status.put("databaseBytes", recorder.dao == null ? 0L : recorder.databaseSizeBytes());
                // The GPS track store's counts, as the settings page's GPS status reads them.
                GpsTrackRecorder gps = host.gpsSource;
                gps.openDatabase(false);
                TrackSummary summary = gps.database == null ? new TrackSummary() : gps.sessionDao.getSummary();
                status.put("gps", new DatabaseStats(gps.database != null, gps.recording, summary.trackCount,
                        summary.chunkCount, summary.pointCount, summary.oldestPointTimeMs, summary.newestPointTimeMs,
                        summary.logicalBytes, VehicleTelemetryRecorder.fileSizeBytes(gps.dbFile), host.hasActiveCleanup()));
                return PersistentTelemetryHost.toJson(status);
            }
            case 3: {
                if (recorder.dao == null || recorder.chargingMachine == null) {
                    return "null";
                }
                return PersistentTelemetryHost.toJson(recorder.chargingMachine.snapshot());
            }
            default: {
                TelemetryDao dao = recorder.dao;
                ArrayList<ChargingSession> sessions = dao == null ? new ArrayList<>() : dao.getCompletedChargingSessions();
                LinkedHashMap<String, Object> estimate = new LinkedHashMap<>();
                if (sessions.isEmpty()) {
                    estimate.put("estimatedUsableCapacityKwh", 0);
                    estimate.put("confidence", "NONE");
                } else {
                    ChargingSession newest = sessions.get(0);
                    estimate.put("estimatedUsableCapacityKwh", newest.getEstimatedUsableCapacityKwh());
                    estimate.put("confidence", newest.getCapacityConfidence());
                }
                estimate.put("sessionCount", sessions.size());
                return PersistentTelemetryHost.toJson(estimate);
            }
        }
    }
}
