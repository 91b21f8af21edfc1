package com.elreto.diplus.host.persistent;

import app.soltetec.SolteTecTracker;
import app.telemetry.db.TelemetryDao;
import app.telemetry.db.TripProjection;

import com.google.gson.Gson;
import com.elreto.diplus.common.GsonFactory;
import com.elreto.diplus.db.telemetry.SolteTecSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

public final class ClickAction implements Callable<String> {

    public final int queryKind;
    public final PersistentTelemetryHost store;
    public final long sinceTime;
    public final int limit;

    /**
     * Returns the rows selected by queryKind as JSON, newest first and at most limit rows; a
     * sinceTime of zero or less means no upper bound.
     */
    @Override
    public String call() {
        int queryKind = this.queryKind;
        long sinceTime = this.sinceTime;
        int limit = this.limit;
        switch (queryKind) {
            case 0:
                PersistentTelemetryHost host = this.store;
                long sinceTime0 = sinceTime;
                int limit0 = limit;
                // With storage unavailable the track query answers an empty JSON array without
                // opening the database.
                if (!host.storageAvailable) {
                    return "[]";
                }
                Gson gson = GsonFactory.getInstance();
                GpsTrackRecorder trackDb = host.gpsSource;
                trackDb.openDatabase(false);
                List result;
                if (trackDb.database == null) {
                    result = Collections.emptyList();
                } else {
                    try {
                        result = sinceTime0 > 0L
                                ? trackDb.sessionDao.listTracksEndedBefore(limit0, sinceTime0)
                                : trackDb.sessionDao.listRecentTracks(limit0);
                    } finally {
                        trackDb.closeIfIdle();
                    }
                }
                return gson.toJson(result);
            case 1:
                VehicleTelemetryRecorder segRec = this.store.segmentRecorder;
                // Pending segment data is flushed first so the charging query sees the latest
                // rows.
                segRec.flushPending();
                List result1;
                if (segRec.dao == null) {
                    result1 = Collections.emptyList();
                } else {
                    result1 = segRec.dao.getChargingSessionsBefore(limit, sinceTime > 0L ? sinceTime : Long.MAX_VALUE);
                }
                segRec.attachDiagnostics(result1);
                return PersistentTelemetryHost.toJson(result1);
            case 2:
                VehicleTelemetryRecorder segRec2 = this.store.segmentRecorder;
                List<TripProjection> result2;
                if (segRec2.dao == null) {
                    result2 = Collections.emptyList();
                } else {
                    long beforeMs = sinceTime > 0L ? sinceTime : Long.MAX_VALUE;
                    ArrayList<TripProjection> trips = new ArrayList<>(segRec2.dao.getTripProjectionsBefore(limit, beforeMs));
                    // The trip still being recorded is not yet in the table; it is merged in only
                    // when it started before the cutoff.
                    TripProjection recording = segRec2.getCurrentTrip();
                    if (recording != null && recording.getStartWallMs() < beforeMs) {
                        // Any stored copy of the in-progress trip is removed first so it appears
                        // once, then the list is re-sorted and cut back to limit.
                        trips.removeIf(trip -> trip.getTripId() == recording.getTripId());
                        trips.add(recording);
                        trips.sort(java.util.Comparator.comparingLong(TripProjection::getStartWallMs)
                                .thenComparingLong(TripProjection::getTripId).reversed());
                        if (trips.size() > limit) {
                            trips.subList(limit, trips.size()).clear();
                        }
                    }
                    segRec2.attachElevation(trips);
                    result2 = trips;
                }
                return PersistentTelemetryHost.toJson(result2);
            case 3:
                PersistentTelemetryHost host2 = this.store;
                TelemetryDao dao = host2.segmentRecorder.dao;
                long beforeMs2 = sinceTime > 0L ? sinceTime : Long.MAX_VALUE;
                SolteTecStore energy = host2.energyRecorder;
                // The off-power limit is clamped to 1..100; for example 0 becomes 1 and 500
                // becomes 100.
                int queryLimit = Math.max(1, Math.min(100, limit));
                // Keyed by session id, so later sources overwrite stored rows with the same id:
                // open sessions, then the pending one, then the live segment.
                LinkedHashMap<Long, SolteTecSession> byId = new LinkedHashMap<>();
                if (dao != null) {
                    List<SolteTecSession> fromBusiness = dao.getSolteTecSessionsBefore(queryLimit, beforeMs2);
                    int foreignI = 0;
                    int foreignN = fromBusiness.size();
                    while (true) {
                        if (foreignI >= foreignN) break;
                        SolteTecSession foreignItem = fromBusiness.get(foreignI);
                        byId.put(foreignItem.id, foreignItem);
                        foreignI++;
                    }
                }
                for (SolteTecSession openSession : energy.sessions.values()) {
                    if (openSession.id < beforeMs2) {
                        byId.put(openSession.id, openSession);
                    }
                }
                SolteTecSession pending = energy.pendingSession;
                if (pending != null && pending.id < beforeMs2) {
                    // The pending session is copied and marked interrupted with energy -1.0, so
                    // the stored pending object itself is not changed.
                    SolteTecSession pSession = SolteTecTracker.copyWithRecharge(pending, 0L);
                    pSession.interrupted = true;
                    pSession.energyKwh = -1.0;
                    byId.put(pSession.id, pSession);
                }
                SolteTecTracker segment = energy.segment;
                if (segment != null) {
                    SolteTecSession builtSegment = segment.buildSession();
                    if (builtSegment.id < beforeMs2) byId.put(builtSegment.id, builtSegment);
                }
                ArrayList<SolteTecSession> sessions = new ArrayList<>(byId.values());
                sessions.sort((first, second) -> Long.compare(second.id, first.id));
                // The merge can exceed queryLimit, so the sorted list is trimmed again after
                // merging.
                if (sessions.size() > queryLimit) {
                    sessions = new ArrayList<>(sessions.subList(0, queryLimit));
                }
                return PersistentTelemetryHost.toJson(sessions);
            default:
                VehicleTelemetryRecorder segRec3 = this.store.segmentRecorder;
                segRec3.flushPending();
                List result3;
                if (segRec3.dao == null) {
                    result3 = Collections.emptyList();
                } else {
                    result3 = segRec3.dao.getSegmentsBefore(limit, sinceTime > 0L ? sinceTime : Long.MAX_VALUE);
                }
                return PersistentTelemetryHost.toJson(result3);
        }
    }

    public ClickAction(PersistentTelemetryHost host, long sinceTime, int limit, int queryKind) {
        this.store = host;
        this.sinceTime = sinceTime;
        this.limit = limit;
        this.queryKind = queryKind;
    }
}
