package com.elreto.diplus.host.persistent;

import app.telemetry.db.ChargingSession;
import app.telemetry.db.TelemetryDao;
import app.telemetry.db.VehicleSegment;
import app.trackdb.CleanupResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

/**
 * A call on the telemetry host's worker with one id, by kind: 0 deletes the GPS history before a
 * cutoff time, 1 the status of a rebuild task, 2 one charging session, 3 one segment.
 */
public final class ActionClick implements Callable<Object> {
    public final PersistentTelemetryHost host;
    public final long id;
    public final int kind;

    public ActionClick(PersistentTelemetryHost host, long id, int kind) {
        this.host = host;
        this.id = id;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        PersistentTelemetryHost host = this.host;
        TelemetryDao dao = host.segmentRecorder.dao;
        switch (kind) {
            case 0: {
                CleanupResult result = host.gpsSource.cleanup(id);
                LinkedHashMap<String, Object> answer = new LinkedHashMap<>();
                answer.put("success", true);
                answer.put("cutoffTimeMs", result.cutoffTimeMs);
                answer.put("deletedTracks", result.deletedTracks);
                answer.put("deletedChunks", result.deletedChunks);
                answer.put("deletedPoints", result.deletedPoints);
                return PersistentTelemetryHost.toJson(answer);
            }
            case 1: {
                PersistentTelemetryHost.RebuildTask task = host.rebuildTask;
                if (task == null || task.taskId != id) {
                    return "{\"success\":false,\"msg\":\"rebuild task not found\"}";
                }
                return PersistentTelemetryHost.toJson(PersistentTelemetryHost.RebuildTask.toMap(task));
            }
            case 2: {
                if (dao == null) {
                    return "{}";
                }
                host.segmentRecorder.flushPending();
                ChargingSession session = dao.findChargingSession(id);
                if (session == null) {
                    return "{}";
                }
                ArrayList<ChargingSession> one = new ArrayList<>();
                one.add(session);
                host.segmentRecorder.attachDiagnostics(one);
                return PersistentTelemetryHost.toJson(session);
            }
            default: {
                if (dao == null) {
                    return "{}";
                }
                host.segmentRecorder.flushPending();
                ArrayList<VehicleSegment> segments = dao.getSegmentsInRange(id, id);
                return segments.isEmpty() ? "{}" : PersistentTelemetryHost.toJson(segments.get(0));
            }
        }
    }
}
