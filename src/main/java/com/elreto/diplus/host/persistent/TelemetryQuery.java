/*
 * Answers a paged read of one session's stored telemetry and returns it as JSON, with mode
 * choosing the branch. Mode 0 first flushes the active SolteTec recording if it is this session.
 * It then reads the journal file, or the archived file when no journal exists, from after with
 * limit. Any other mode, when GPS is enabled, holds the telemetry database while it pages GPS
 * blocks by a sequence cursor and decodes each block. It keeps points later than after, up to
 * limit, and logs and skips corrupt blocks; with GPS disabled the answer is an empty JSON array.
 */
package com.elreto.diplus.host.persistent;

import com.google.gson.Gson;
import com.elreto.diplus.common.GsonFactory;
import com.elreto.logic.telemetry.gps.GpsBlockCodec;
import com.elreto.logic.telemetry.soltetec.SolteTecJournal;

import gpsdb.GpsBlock;
import recording.ActiveRecording;
import app.trackdb.GpsPoint;
import util.HostEnv;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads the off-power journal (mode 0) or the stored GPS track (any other mode) of a session as JSON.
 */
public final class TelemetryQuery implements Callable {
    public final int mode;
    public final PersistentStore store;
    public final long sessionId;
    /**
     * Exclusive lower bound: mode 0 passes it to the journal reader, and the GPS branch keeps only
     * points whose time is greater.
     */
    public final long after;
    /**
     * Maximum number of items; in the GPS branch a value of 0 or less yields an empty list.
     */
    public final int limit;

    @Override
    public final Object call() throws IOException {
        switch (mode) {
            case 0:
                {
                    SolteTecStore solteTecStore = this.store.solteTecStore;
                    ActiveRecording recording = solteTecStore.activeRecording;
                    long sessionId = this.sessionId;
                    // The running recording must be written out before its journal is read.
                    if (recording != null && recording.getSession().id == sessionId) {
                        solteTecStore.flush();
                    }
                    File file = solteTecStore.journalFile(sessionId);
                    return PersistentStore.toJson(SolteTecJournal.read(
                            !file.isFile() ? solteTecStore.archivedFile(sessionId) : file, this.after, this.limit));
                }
            default:
                {
                    PersistentStore store = this.store;
                    long sessionId = this.sessionId;
                    long after = this.after;
                    int limit = this.limit;
                    String json;
                    if (store.gpsEnabled) {
                        Gson gson = GsonFactory.getInstance();
                        TelemetryDatabase database = store.telemetryDatabase;
                        // The database is held from here until it is released below, so
                        // every path after acquire must reach a release.
                        database.acquire(false);
                        List points;
                        // Without a connection, or with a non-positive sessionId, the hold is
                        // released at once and an empty list is serialised.
                        if (database.connection != null && sessionId > 0L) {
                            // The initial capacity is limit clamped to 0..256; the list still
                            // grows past 256 when limit is larger.
                            ArrayList<GpsPoint> result = new ArrayList<>(Math.max(0, Math.min(limit, 256)));
                            points = result;
                            try {
                                int cursor = -1;
                                List<GpsBlock> blocks;
                                // A page of fewer than 64 blocks is taken as the last one and ends
                                // the loop.
                                fetch: do {
                                    if (result.size() >= limit) {
                                        break;
                                    }
                                    // cursor starts at -1 and moves to the highest block sequence
                                    // seen, so each query continues after the previous page.
                                    blocks = database.gpsDao.query(cursor, sessionId, after);
                                    if (blocks.isEmpty()) {
                                        break;
                                    }
                                    for (GpsBlock block : blocks) {
                                        cursor = Math.max(cursor, block.sequence);
                                        try {
                                            // The labelled break leaves both loops as soon as
                                            // limit points are held, even partway through a block.
                                            for (GpsPoint point : GpsBlockCodec.decode(block.data)) {
                                                if (point.getTime() > after) {
                                                    result.add(point);
                                                    if (result.size() >= limit) {
                                                        break fetch;
                                                    }
                                                }
                                            }
                                        } catch (RuntimeException e) {
                                            // A block that fails to decode is logged with its id
                                            // and the exception, then skipped while the remaining
                                            // blocks are still read.
                                            HostEnv.log("\u8df3\u8fc7\u635f\u574f\u7684 GPS \u6570\u636e\u5757 id=" + block.id
                                                    + ":" + e);
                                        }
                                    }
                                } while (blocks.size() >= 64);
                            } finally {
                                // The finally releases the hold on every path, including an
                                // exception thrown by the query.
                                database.release();
                            }
                        } else {
                            database.release();
                            points = Collections.emptyList();
                        }
                        json = gson.toJson(points);
                    } else {
                        json = "[]";
                    }
                    return json;
                }
        }
    }

    public TelemetryQuery(int limit, int mode, long sessionId, long after, PersistentStore store) {
        this.mode = mode;
        this.store = store;
        this.sessionId = sessionId;
        this.after = after;
        this.limit = limit;
    }
}
