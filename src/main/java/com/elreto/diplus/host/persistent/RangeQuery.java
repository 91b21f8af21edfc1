package com.elreto.diplus.host.persistent;

import app.telemetry.db.TelemetryDao;
import app.telemetry.db.VehicleSegment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Kind 0: a page of the off-power journal of session fromMs, its points after sequence toMs, at
 * most limit of them. Kind 1: the segments that started between fromMs (inclusive) and toMs (exclusive), newest first,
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
    public final Object call() throws java.io.IOException {
        if (kind == 0) {
            SolteTecStore store = host.energyRecorder;
            // The running session is written out before its journal is read.
            if (store.segment != null && store.segment.session.id == fromMs) {
                store.flushOpen();
            }
            java.io.File file = store.spoolFile(fromMs);
            return PersistentTelemetryHost.GSON.toJson(com.elreto.logic.telemetry.soltetec.SolteTecJournal.readBlocks(
                    file.isFile() ? file : store.curveFile(fromMs), toMs, limit));
        }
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
