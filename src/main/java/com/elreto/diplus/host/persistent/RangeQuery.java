package com.elreto.diplus.host.persistent;

import app.telemetry.db.TelemetryDao;
import app.telemetry.db.VehicleSegment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Kind 1: the segments that started between fromMs (inclusive) and toMs (exclusive), newest first,
 * at most limit of them.
 */
public final class RangeQuery implements Callable<Object> {
    public final int limit;
    public final int kind;
    public final long fromMs;
    public final long toMs;
    public final PersistentTelemetryHost host;

    public RangeQuery(int limit, int kind, long fromMs, long toMs, PersistentTelemetryHost host) {
        this.limit = limit;
        this.kind = kind;
        this.fromMs = fromMs;
        this.toMs = toMs;
        this.host = host;
    }

    @Override
    public final Object call() {
        TelemetryDao dao = host.segmentRecorder.dao;
        if (dao == null) {
            return "[]";
        }
        host.segmentRecorder.flushPending();
        ArrayList<VehicleSegment> segments = dao.getSegmentsBefore(limit, toMs);
        segments.removeIf(segment -> segment.getStartWallMs() < fromMs);
        return PersistentTelemetryHost.toJson(segments);
    }
}
