/*
 * Records GPS points into a Room database as compressed chunks grouped under track rows, and later
 * prunes or scans those chunks. appendPoint keeps points in an in-memory buffer until the next
 * point would break the buffer's age or byte limit. It then summarizes the buffer, and writeChunk
 * inserts the chunk while updating the in-memory track row. setRecording opens the database and
 * resets the session fields, or seals the session and closes the database. cleanup and
 * recalcAltitude open an existing file on demand, flush the buffer first, and close the database
 * again when not recording. notifyState mirrors the active track id, next chunk sequence and last
 * point time into the recording-state table, and sealing clears that table.
 */
package com.elreto.diplus.host.persistent;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.gps.chunks.GpsChunk;
import app.gps.chunks.GpsChunkDao;
import app.gps.chunks.GpsTrackDatabaseCallback;
import app.gps.chunks.RecordingStateEntity;
import app.gps.chunks.TrackDao;
import app.gps.chunks.TrackEntity;
import app.gps.chunks.TrackSummary;
import app.trackdb.CleanupResult;
import app.trackdb.GpsPoint;
import app.util.AppUtils;

import com.elreto.diplus.db.gps.GpsTrackDatabase;
import com.elreto.diplus.service.P2000Service;
import com.elreto.logic.telemetry.gps.GpsBuffer;
import com.elreto.logic.telemetry.gps.GpsChunkCodec;
import com.elreto.logic.telemetry.gps.GpsCleanupPlanner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * GPS 轨迹分段记录器：把点压缩成数据块后写入 Room 数据库。
 */
public final class GpsTrackRecorder {
    /**
     * Five minutes is 300000 ms. A gap strictly greater than this between consecutive accepted
     * points seals the current track before the new point is stored.
     */
    private static final long SESSION_GAP_MS = 5L * 60L * 1000L;

    /**
     * Outcome of recalcAltitude: whether more matching data may remain, whether any chunk failed
     * to decode, and how many in-range points were passed to the filter.
     */
    public static final class AltitudeResult {
        public final boolean hasMore;
        public final boolean hadCorruptChunk;
        public final int scannedCount;

        public AltitudeResult(boolean hasMore, boolean hadCorruptChunk, int scannedCount) {
            this.hasMore = hasMore;
            this.hadCorruptChunk = hadCorruptChunk;
            this.scannedCount = scannedCount;
        }
    }

    public final P2000Service service;
    public final File dbFile;
    /**
     * Null while closed; the two DAO fields are set and cleared together with it.
     */
    public GpsTrackDatabase database;
    public TrackDao sessionDao;
    public GpsChunkDao chunkDao;
    public boolean recording;
    /**
     * In-memory copy of the open track row. writeChunk updates its counters but does not write
     * them, so the stored row lags until sealSession or cleanup calls updateTrack.
     */
    public TrackEntity currentSession;
    /**
     * Wall-clock time taken at setRecording(true). Every track and chunk created until the next
     * start shares it as sessionId, including tracks that begin after a gap seal.
     */
    public long sessionStartMs;
    public int chunkIndex;
    /**
     * A value of 0 means no point has been accepted since the last reset, and later points must be
     * strictly newer than it.
     */
    public long lastPointTimeMs;
    public GpsBuffer pendingPoints = new GpsBuffer();

    public GpsTrackRecorder(P2000Service service) {
        this.service = service;
        this.dbFile = new File(new File(service.storage.baseDir, "db"), "gps_track.db");
    }

    public static void fillChunk(GpsChunk chunk, GpsChunkCodec.ChunkSummary summary) {
        chunk.startTimeMs = summary.startTimeMs;
        chunk.endTimeMs = summary.endTimeMs;
        chunk.startElapsedTimeMs = summary.startElapsedTimeMs;
        chunk.endElapsedTimeMs = summary.endElapsedTimeMs;
        chunk.pointCount = summary.sampleCount;
        chunk.minLatitudeE6 = summary.minLatitudeE6;
        chunk.maxLatitudeE6 = summary.maxLatitudeE6;
        chunk.minLongitudeE6 = summary.minLongitudeE6;
        chunk.maxLongitudeE6 = summary.maxLongitudeE6;
        chunk.payloadBytes = summary.encoded.length;
        // The CRC is read from the last four bytes of the encoded payload and masked to an
        // unsigned value, so bytes FF FF FF FE give 4294967294 rather than -2.
        chunk.crc32 = GpsChunkCodec.readBigEndianInt(summary.encoded.length - Integer.BYTES, summary.encoded) & 0xFFFF_FFFFL;
        chunk.codecVersion = 1;
        // clone() gives the chunk its own array, so later changes to summary.encoded do not reach
        // the stored payload.
        chunk.payload = summary.encoded.clone();
    }

    /** 追加一个 GPS 点；与上一个点相隔超过五分钟时先封口当前会话。 */
    public final void appendPoint(GpsPoint point) {
        if (!recording || database == null) return;
        if (point == null || !point.isValid()) return;
        // Equal or older timestamps are dropped, including exact duplicates, which keeps each
        // track's points strictly increasing.
        if (point.getPointTimeMs() <= lastPointTimeMs) return;

        // The lastPointTimeMs > 0 test stops the first point after a reset from sealing. Example:
        // last point at 10:00:00 and new point at 10:05:01 gives a gap of 301000, which seals the
        // track, and sealSession nulls currentSession so the block below opens a new one.
        if (lastPointTimeMs > 0 && point.getPointTimeMs() - lastPointTimeMs > SESSION_GAP_MS) {
            sealSession();
        }
        // The track row is inserted at once, using this single point's bounds, to obtain its id
        // for the chunks. writeChunk replaces these bounds when the first chunk arrives.
        if (currentSession == null) {
            TrackEntity session = new TrackEntity();
            session.sessionId = sessionStartMs;
            session.startTimeMs = point.getPointTimeMs();
            session.endTimeMs = point.getPointTimeMs();
            session.startElapsedTimeMs = point.getElapsedTimeMs();
            session.endElapsedTimeMs = point.getElapsedTimeMs();
            session.minLatitudeE6 = point.getLatitudeE6();
            session.maxLatitudeE6 = point.getLatitudeE6();
            session.minLongitudeE6 = point.getLongitudeE6();
            session.maxLongitudeE6 = point.getLongitudeE6();
            session.codecVersion = 1;
            session.sealed = false;
            session.updatedAtMs = System.currentTimeMillis();
            session.id = sessionDao.insertTrack(session);
            currentSession = session;
            chunkIndex = 0;
            pendingPoints = new GpsBuffer();
            notifyState();
        }

        ArrayList<GpsPoint> buffered = pendingPoints.samples;
        GpsChunkCodec.ChunkSummary sealed = null;
        boolean appended = false;
        if (!buffered.isEmpty()) {
            GpsPoint first = buffered.get(0);
            GpsPoint last = buffered.get(buffered.size() - 1);
            long span = point.getPointTimeMs() - first.getPointTimeMs();
            // The point may join only if it falls within maxAgeMs of the first buffered point and
            // is not before the last one. It is then added tentatively, and the whole buffer is
            // re-encoded to test the byte limit.
            if (span >= 0 && span < pendingPoints.maxAgeMs && point.getPointTimeMs() >= last.getPointTimeMs()) {
                buffered.add(point);
                if (GpsChunkCodec.encode(buffered).length <= pendingPoints.maxBytes) {
                    appended = true;
                } else {
                    buffered.remove(buffered.size() - 1);
                }
            }
            if (!appended) {
                // 当前块放不下该点：先把已缓冲的点封成一个数据块。
                sealed = GpsChunkCodec.summarize(buffered);
                buffered.clear();
            }
        }
        // The rejected point starts a fresh buffer. A fresh buffer's first point is never
        // size-checked.
        if (!appended) buffered.add(point);
        // The sealed chunk is written only after the point is placed, so the buffer already holds
        // the point when writeChunk runs.
        if (sealed != null) writeChunk(sealed);
        lastPointTimeMs = point.getPointTimeMs();
    }

    /** 清理早于边界时间的数据：整块过期的数据块直接删除，跨越边界的数据块重编码后保留。 */
    public final CleanupResult cleanup(long boundaryMs) {
        // Passing false keeps a missing database file from being created just to clean it. With no
        // file, cleanup reports zero for every count.
        openDatabase(false);
        if (database == null) {
            return new CleanupResult(boundaryMs, 0, 0, 0, 0, 0, 0);
        }
        // Buffered points are written first, so the cleanup also covers data that is still in
        // memory. The running session's counters go to its row too, as it is read back below.
        flushPending();
        if (currentSession != null) sessionDao.updateTrack(currentSession);
        // The track count from before the deletions is compared with the count afterwards to work
        // out sessionsRemoved.
        TrackSummary beforeSummary = sessionDao.getSummary();
        File file = dbFile;
        long beforeBytes = VehicleTelemetryRecorder.fileSizeBytes(file);
        HashSet<Long> affectedSessions = new HashSet<>();
        long chunksDeleted = 0;
        long pointsRemoved = 0;
        long bytesRemoved = 0;

        // Phase one removes chunks that ended entirely before the boundary, one batch per
        // transaction. The loop ends only when the query returns nothing, so each pass depends on
        // the previous batch's deletes. The counters come from each chunk's stored pointCount and
        // payloadBytes.
        while (true) {
            List<GpsChunk> oldChunks = chunkDao.selectOldestEndedBefore(boundaryMs);
            if (oldChunks.isEmpty()) break;
            final List<GpsChunk> batch = oldChunks;
            database.runInTransaction(new Runnable() {
                @Override
                public void run() {
                    for (GpsChunk chunk : batch) chunkDao.deleteById(chunk.id);
                }
            });
            for (GpsChunk chunk : oldChunks) {
                affectedSessions.add(chunk.trackId);
                chunksDeleted++;
                pointsRemoved += chunk.pointCount;
                bytesRemoved += chunk.payloadBytes;
            }
        }

        // Phase two pages by ascending id through chunks that straddle the boundary. A page
        // shorter than 200 ends the loop.
        long lastChunkId = 0;
        while (true) {
            List<GpsChunk> chunks = chunkDao.selectSpanningAfterId(boundaryMs, lastChunkId);
            if (chunks.isEmpty()) break;
            for (GpsChunk chunk : chunks) {
                lastChunkId = Math.max(lastChunkId, chunk.id);
                GpsCleanupPlanner.CleanupPlan plan;
                try {
                    plan = GpsCleanupPlanner.planCleanup(chunk.id, chunk.trackId, chunk.payload, boundaryMs);
                } catch (RuntimeException e) {
                    AppUtils.logMessage("GPS 清理跳过损坏数据块 id=" + chunk.id + ":" + e);
                    continue;
                }
                // KEEP leaves the chunk untouched. DELETE drops it whole. Any other action
                // rewrites the surviving points into the same row, keeping its id, track and
                // sequence.
                if (plan.action == GpsCleanupPlanner.Action.KEEP) continue;
                affectedSessions.add(chunk.trackId);
                pointsRemoved += plan.removedCount;
                bytesRemoved += plan.freedBytes;
                if (plan.action == GpsCleanupPlanner.Action.DELETE) {
                    chunkDao.deleteById(chunk.id);
                    chunksDeleted++;
                    continue;
                }
                fillChunk(chunk, plan.rewrite);
                chunkDao.updateChunk(chunk);
            }
            if (chunks.size() < 200) break;
        }

        // Each touched track is recomputed from its remaining chunks, and a track left with no
        // chunks is deleted there.
        for (Long sessionId : affectedSessions) refreshSessionSummary(sessionId);
        if (currentSession != null) {
            // Reloading makes the in-memory counters match the recomputed row. If the row is gone,
            // the persisted state is cleared, and the next appended point opens a new track.
            currentSession = sessionDao.getTrackById(currentSession.id);
            if (currentSession == null) {
                database.gpsRecordingStateDao().clear();
                notifyState();
            }
        }

        // The checkpoint moves WAL pages into the main file. The incremental vacuum then returns
        // free pages to the filesystem, which works only if auto_vacuum was set to INCREMENTAL
        // when the file was created.
        GpsTrackDatabase.runQueryAndClose(database.getOpenHelper().getWritableDatabase(), "PRAGMA wal_checkpoint(PASSIVE)");
        GpsTrackDatabase.runQueryAndClose(database.getOpenHelper().getWritableDatabase(), "PRAGMA incremental_vacuum(100000)");
        TrackSummary afterSummary = sessionDao.getSummary();
        long trackBefore = beforeSummary == null ? 0 : beforeSummary.trackCount;
        long trackAfter = afterSummary == null ? 0 : afterSummary.trackCount;
        // Clamped at zero because tracks may also be inserted between the two summaries.
        long sessionsRemoved = Math.max(0, trackBefore - trackAfter);
        long afterBytes = VehicleTelemetryRecorder.fileSizeBytes(file);
        CleanupResult result = new CleanupResult(
                boundaryMs,
                sessionsRemoved,
                chunksDeleted,
                pointsRemoved,
                bytesRemoved,
                beforeBytes,
                afterBytes);
        // 未在录制时关闭数据库，下次访问时重新打开。
        closeIfIdle();
        return result;
    }

    /**
     * 打开轨迹数据库；create 为 false 且数据库文件不存在时不打开。
     */
    public final void openDatabase(boolean create) {
        if (database != null) return;
        // With create false, a missing file leaves database null, and callers test for that.
        if (!create && !dbFile.exists()) return;
        Context context = service.context;
        if (context == null) {
            throw new IllegalArgumentException("context 不能为空");
        }
        if (dbFile == null) {
            throw new IllegalArgumentException("databaseFile 不能为空");
        }
        File absoluteFile = dbFile.getAbsoluteFile();
        File parentFile = absoluteFile.getParentFile();
        // The final isDirectory check accepts a directory that appeared between the exists check
        // and mkdirs.
        if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs() && !parentFile.isDirectory()) {
            throw new IllegalStateException("无法创建 GPS 数据库目录: " + parentFile);
        }
        // SQLite applies auto_vacuum only before any table exists, so a raw connection sets it on
        // the empty file before Room creates the schema.
        if (!absoluteFile.exists()) {
            // 新建数据库时先启用增量 auto_vacuum。
            SQLiteDatabase initDb = null;
            try {
                initDb = SQLiteDatabase.openOrCreateDatabase(absoluteFile, null);
                try (Cursor cursor = initDb.rawQuery("PRAGMA auto_vacuum=INCREMENTAL", null)) {
                    cursor.moveToFirst();
                }
            } catch (RuntimeException ignored) {
                // 设置失败时交给 Room 按默认方式创建。
            } finally {
                if (initDb != null) initDb.close();
            }
        }
        Context applicationContext = context.getApplicationContext();
        // The application context is preferred so the database does not hold on to a shorter-lived
        // context.
        database = Room.databaseBuilder(applicationContext != null ? applicationContext : context,
                        GpsTrackDatabase.class, absoluteFile.getPath())
                .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
                .addCallback(new GpsTrackDatabaseCallback())
                .build();
        sessionDao = database.gpsTrackDao();
        chunkDao = database.gpsChunkDao();
    }

    public final void flushPending() {
        // Writes the buffered points as a chunk even when they are below the age and byte limits.
        // Nothing happens without an open database, an active track or buffered points.
        if (database == null || currentSession == null || pendingPoints.samples.isEmpty()) return;
        ArrayList<GpsPoint> buffered = pendingPoints.samples;
        GpsChunkCodec.ChunkSummary summary;
        if (buffered.isEmpty()) {
            summary = null;
        } else {
            summary = GpsChunkCodec.summarize(buffered);
            buffered.clear();
        }
        writeChunk(summary);
    }

    public final void writeChunk(GpsChunkCodec.ChunkSummary summary) {
        if (summary == null || currentSession == null) return;
        final GpsChunk chunk = new GpsChunk();
        chunk.trackId = currentSession.id;
        chunk.sessionId = sessionStartMs;
        // The post-increment gives chunks of a track sequences 0, 1, 2…, and sealSession resets
        // the counter.
        chunk.sequence = chunkIndex++;
        fillChunk(chunk, summary);

        // The first chunk replaces the single-point placeholders set in appendPoint. Later chunks
        // only widen the bounds. Example: latitude min 10 and max 20 merged with a chunk at 5–15
        // gives 5–20.
        if (currentSession.chunkCount == 0) {
            currentSession.startTimeMs = summary.startTimeMs;
            currentSession.startElapsedTimeMs = summary.startElapsedTimeMs;
            currentSession.minLatitudeE6 = summary.minLatitudeE6;
            currentSession.maxLatitudeE6 = summary.maxLatitudeE6;
            currentSession.minLongitudeE6 = summary.minLongitudeE6;
            currentSession.maxLongitudeE6 = summary.maxLongitudeE6;
        } else {
            currentSession.minLatitudeE6 = Math.min(currentSession.minLatitudeE6, summary.minLatitudeE6);
            currentSession.maxLatitudeE6 = Math.max(currentSession.maxLatitudeE6, summary.maxLatitudeE6);
            currentSession.minLongitudeE6 = Math.min(currentSession.minLongitudeE6, summary.minLongitudeE6);
            currentSession.maxLongitudeE6 = Math.max(currentSession.maxLongitudeE6, summary.maxLongitudeE6);
        }
        currentSession.endTimeMs = summary.endTimeMs;
        currentSession.endElapsedTimeMs = summary.endElapsedTimeMs;
        currentSession.chunkCount += 1;
        currentSession.pointCount += summary.sampleCount;
        currentSession.logicalBytes += summary.encoded.length;
        currentSession.updatedAtMs = System.currentTimeMillis();

        // Only the chunk is inserted; the track row's new totals stay in memory.
        database.runInTransaction(new Runnable() {
            @Override
            public void run() {
                chunkDao.insertChunk(chunk);
            }
        });
    }

    /**
     * 开始或停止录制。开始时打开数据库并建立新的会话基准；停止时封口当前会话并关闭数据库。
     */
    public final void setRecording(boolean value) {
        if (recording == value) {
            // Repeating false still closes the database, for example after cleanup or
            // recalcAltitude opened it.
            if (!value) closeDatabase();
            return;
        }
        if (value) {
            openDatabase(true);
            // 启动新会话前，先封口上次仍未封口的会话，避免新数据接到陈旧会话上。
            List<TrackEntity> recent = sessionDao.listRecentTracks(1);
            // An unsealed latest track was left by an earlier run that never sealed it. Its totals
            // are rebuilt from its chunks, which deletes it if it has none, and it is then
            // reloaded and marked sealed.
            if (!recent.isEmpty() && !recent.get(0).sealed) {
                refreshSessionSummary(recent.get(0).id);
                TrackEntity staleSession = sessionDao.getTrackById(recent.get(0).id);
                if (staleSession != null) {
                    staleSession.sealed = true;
                    staleSession.updatedAtMs = System.currentTimeMillis();
                    sessionDao.updateTrack(staleSession);
                }
            }
            database.gpsRecordingStateDao().clear();
            // The new session base comes from the wall clock, and lastPointTimeMs resets so the
            // first point cannot trigger a gap seal.
            sessionStartMs = System.currentTimeMillis();
            pendingPoints = new GpsBuffer();
            currentSession = null;
            chunkIndex = 0;
            lastPointTimeMs = 0L;
            recording = true;
            notifyState();
        } else {
            // recording is cleared before sealing. sealSession checks only the database, so it
            // still writes the last chunk and the track row.
            recording = false;
            sealSession();
            closeDatabase();
        }
    }

    public final void closeDatabase() {
        if (database == null) return;
        database.close();
        database = null;
        sessionDao = null;
        chunkDao = null;
        currentSession = null;
        // Buffered points are dropped without being written, so callers that need them must call
        // flushPending or sealSession first.
        pendingPoints = new GpsBuffer();
    }

    public final void closeIfIdle() {
        if (!recording) closeDatabase();
    }

    public final void sealSession() {
        if (database == null) return;
        // Flushing comes first so the last chunk is counted in the row saved as sealed below.
        flushPending();
        if (currentSession != null) {
            currentSession.sealed = true;
            currentSession.updatedAtMs = System.currentTimeMillis();
            sessionDao.updateTrack(currentSession);
        }
        // 会话已封口，清除持久化的录制进度。
        database.gpsRecordingStateDao().clear();
        currentSession = null;
        pendingPoints = new GpsBuffer();
        chunkIndex = 0;
        lastPointTimeMs = 0L;
    }

    public final void refreshSessionSummary(long sessionId) {
        TrackEntity session = sessionDao.getTrackById(sessionId);
        if (session == null) return;
        List<GpsChunk> chunks = chunkDao.selectByTrackId(sessionId);
        // A track whose chunks were all removed is deleted rather than left empty.
        if (chunks.isEmpty()) {
            sessionDao.deleteTrack(sessionId);
            return;
        }
        GpsChunk first = chunks.get(0);
        GpsChunk last = chunks.get(chunks.size() - 1);
        // Start and end times come from the first and last chunks in the order selectByTrackId
        // returns them.
        session.startTimeMs = first.startTimeMs;
        session.endTimeMs = last.endTimeMs;
        session.startElapsedTimeMs = first.startElapsedTimeMs;
        session.endElapsedTimeMs = last.endElapsedTimeMs;
        session.chunkCount = chunks.size();
        session.pointCount = 0;
        session.logicalBytes = 0;
        // Seeding with the long extremes means the first chunk's bounds always replace them, so
        // one chunk yields exactly its own bounds.
        session.minLatitudeE6 = Long.MAX_VALUE;
        session.maxLatitudeE6 = Long.MIN_VALUE;
        session.minLongitudeE6 = Long.MAX_VALUE;
        session.maxLongitudeE6 = Long.MIN_VALUE;
        for (GpsChunk chunk : chunks) {
            session.pointCount += chunk.pointCount;
            session.logicalBytes += chunk.payloadBytes;
            session.minLatitudeE6 = Math.min(session.minLatitudeE6, chunk.minLatitudeE6);
            session.maxLatitudeE6 = Math.max(session.maxLatitudeE6, chunk.maxLatitudeE6);
            session.minLongitudeE6 = Math.min(session.minLongitudeE6, chunk.minLongitudeE6);
            session.maxLongitudeE6 = Math.max(session.maxLongitudeE6, chunk.maxLongitudeE6);
        }
        session.updatedAtMs = System.currentTimeMillis();
        sessionDao.updateTrack(session);
    }

    public final void notifyState() {
        // Writes only while open and recording. activeTrackId is 0 when no track is open.
        if (database == null || !recording) return;
        RecordingStateEntity state = new RecordingStateEntity();
        state.activeTrackId = currentSession == null ? 0 : currentSession.id;
        state.nextChunkSequence = chunkIndex;
        state.lastPointTimeMs = lastPointTimeMs;
        // The elapsed time is sampled at this call, not taken from the last point.
        state.lastElapsedTimeMs = SystemClock.elapsedRealtime();
        state.updatedAtMs = System.currentTimeMillis();
        database.gpsRecordingStateDao().insert(state);
    }

    /**
     * 逐块解码时间范围内的 GPS 点并交给过滤器；过滤器返回 false 时停止扫描。
     */
    public final AltitudeResult recalcAltitude(long minPointTimeMs, long maxPointTimeMs,
                                               java.util.function.Predicate<GpsPoint> filter) {
        // A start of zero or less, or an end before the start, returns at once with
        // hadCorruptChunk set and nothing scanned.
        if (minPointTimeMs <= 0 || maxPointTimeMs < minPointTimeMs) {
            return new AltitudeResult(false, true, 0);
        }
        openDatabase(false);
        // With no database file, an empty result is returned and no file is created.
        if (database == null) return new AltitudeResult(false, false, 0);
        flushPending();
        int scanned = 0;
        boolean hasMore = true;
        boolean fullPageSeen = false;
        boolean corrupt = false;
        long lastChunkId = 0;
        try {
            pageLoop:
            while (true) {
                // Pages of chunks overlapping the range come back by id after lastChunkId. Points
                // outside the range inside those chunks are skipped and not counted.
                List<GpsChunk> chunks = chunkDao.selectOverlappingAfterId(minPointTimeMs, maxPointTimeMs, lastChunkId);
                if (chunks.isEmpty()) {
                    // An empty page reports more data only if a full page of 64 came before it.
                    hasMore = fullPageSeen;
                    break;
                }
                for (GpsChunk chunk : chunks) {
                    lastChunkId = Math.max(lastChunkId, chunk.id);
                    try {
                        for (GpsPoint point : GpsChunkCodec.decode(chunk.payload)) {
                            if (point.getPointTimeMs() < minPointTimeMs || point.getPointTimeMs() > maxPointTimeMs) {
                                continue;
                            }
                            scanned++;
                            // Leaving through the label skips the page-size checks, so hasMore
                            // stays true when the filter stops the scan.
                            if (!filter.test(point)) break pageLoop;
                        }
                    } catch (RuntimeException e) {
                        AppUtils.logMessage("海拔重算跳过损坏 GPS 数据块 id=" + chunk.id + ":" + e);
                        corrupt = true;
                    }
                }
                if (chunks.size() < 64) {
                    hasMore = false;
                    break;
                }
                fullPageSeen = true;
            }
        } finally {
            // The database is closed again when not recording, even if the filter throws.
            closeIfIdle();
        }
        return new AltitudeResult(hasMore, corrupt, scanned);
    }
}
