/*
 * Records vehicle telemetry segments into a Room SQLite database and keeps charging-session and
 * trip projections in step with them. open builds the database and resumes or restarts the segment
 * state machine from the saved recorder state. It then restores the charging and trip machines
 * from versioned checkpoints, replays stored segments past each checkpoint and writes fresh
 * checkpoints. While running, flushSegment saves the current segment with the recorder state and
 * feeds it to the charging machine, and close flushes once more before releasing every handle.
 * Trip queries project the live segment onto a throwaway copy of the trip machine, and
 * SegmentReplay rebuilds both projections for a segment range in batches.
 */
package com.elreto.diplus.host.persistent;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.telemetry.db.ChargingSession;
import app.telemetry.db.ProjectionCheckpoint;
import app.telemetry.db.RecorderState;
import app.telemetry.db.TelemetryDao;
import app.telemetry.db.TripProjection;
import app.telemetry.db.VehicleSegment;

import com.elreto.diplus.db.telemetry.ChargingDiagnosticSummary;
import com.elreto.diplus.db.telemetry.TripElevationSummary;
import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;
import com.elreto.diplus.service.P2000Service;
import com.elreto.logic.telemetry.vehicle.ChargeCounterRange;
import com.elreto.logic.telemetry.vehicle.ChargingSessionStateMachine;
import com.elreto.logic.telemetry.vehicle.TripProjectionStateMachine;
import com.elreto.logic.telemetry.vehicle.VehicleSegmentStateMachine;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The dao and the three machines are set together by open and cleared together by close.
 * flushSegment, processChargingSegment and insertEvent dereference them without checks, so they
 * must only run between those two calls.
 */
public final class VehicleTelemetryRecorder {
    public final P2000Service service;
    /**
     * Fixed at construction as "vehicle_telemetry.db" inside a "db" folder under the service's
     * storage base directory; open creates that folder if it is missing.
     */
    public final File databaseFile;
    /**
     * Taken from the first successful open and copied into every recorder state that buildMeta
     * produces.
     */
    public long sessionStartMs;
    /**
     * open sets this to the id returned by dao.getLastClosedSegmentId(), and every checkpoint
     * written records it as sourceSegmentId. A checkpoint is only restored if its sourceSegmentId
     * is at most this value.
     */
    public long lastEventTimeMs;
    public VehicleTelemetryDatabase database;
    public TelemetryDao dao;
    /**
     * buildMeta reads this machine's nextSegmentId while holding the machine's own monitor.
     */
    public VehicleSegmentStateMachine segmentMachine;
    public ChargingSessionStateMachine chargingMachine;
    public TripProjectionStateMachine tripMachine;
    public long flushCounter;
    public long flushTimeMs;
    public int version;

    /**
     * Only resolves the database path; no file or database work happens until open.
     */
    public VehicleTelemetryRecorder(P2000Service service) {
        this.service = service;
        this.databaseFile = new File(
                new File(service.storage.baseDir, "db"), "vehicle_telemetry.db");
    }

    /**
     * Returns at once if a database is already open, so repeated calls are harmless.
     * sessionStartMs is assigned before the argument checks, so an open that throws still leaves
     * it changed. The order of steps matters: the segment machine is settled and storage trimmed
     * before the projections are restored and replayed, so replay only sees segments that survived
     * trimming.
     */
    public final void open(long sessionStartWallMs) {
        if (database != null) {
            return;
        }
        sessionStartMs = sessionStartWallMs;
        Context context = service.context;
        File file = databaseFile;
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        if (file == null) {
            throw new IllegalArgumentException("databaseFile == null");
        }
        File parentFile = file.getParentFile();
        // mkdirs can return false when another thread or process created the folder first, so
        // isDirectory is checked again before treating it as a failure.
        if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs() && !parentFile.isDirectory()) {
            throw new IllegalStateException("cannot create telemetry database directory: " + parentFile);
        }
        // Prefers the application context for the database and falls back to the service's context
        // when that is null.
        Context applicationContext = context.getApplicationContext();
        // All five migrations are registered so older files upgrade in place. Write-ahead logging
        // means the data on disk lives in the main file plus its "-wal" and "-shm" companions,
        // which is what fileSizeBytes adds up.
        database = Room.databaseBuilder(applicationContext != null ? applicationContext : context,
                        VehicleTelemetryDatabase.class, file.getAbsolutePath())
                .addMigrations(VehicleTelemetryDatabase.FIRST_MIGRATION,
                        VehicleTelemetryDatabase.SECOND_MIGRATION,
                        VehicleTelemetryDatabase.THIRD_MIGRATION,
                        VehicleTelemetryDatabase.FOURTH_MIGRATION,
                        VehicleTelemetryDatabase.FIFTH_MIGRATION)
                .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
                .build();
        dao = database.telemetryDao();
        RecorderState meta = dao.getRecorderState();
        VehicleSegment open = dao.getOpenSegment();
        VehicleSegmentStateMachine resumed = null;
        // Resume the open segment only if the stored recorder state matches it exactly
        if (meta != null && open != null
                && meta.formatVersion == 1
                && (meta.algorithmVersion == 4
                || meta.algorithmVersion == 3)
                && meta.segmentId == open.getSegmentId()) {
            // The restored machine is told to number new segments from one past the highest stored
            // id. The restored snapshot must then match the open row's id and both of its end
            // times. For example, open row 12 ending at wall time 1000 against a snapshot for
            // segment 12 ending at 990 discards the restore.
            resumed = VehicleSegmentStateMachine.restore(
                    dao.getMaxSegmentId() + 1L, meta.machineState);
            VehicleSegmentStateMachine.SegmentSnapshot resumedSegment =
                    resumed == null ? null : resumed.currentSnapshot();
            if (resumedSegment == null
                    || resumedSegment.segmentId != open.getSegmentId()
                    || resumedSegment.endWallTimeMs != open.getEndWallMs()
                    || resumedSegment.endElapsedTimeMs != open.getEndElapsedMs()) {
                resumed = null;
            }
        }
        segmentMachine = resumed;
        // Without a resumable machine, any leftover open row is closed with close reason 9 and has
        // quality bit 4 ORed in, so flags of 1 become 5. A fresh machine then starts at the
        // highest stored id plus one; with 40 segments stored, the next id is 41.
        if (segmentMachine == null) {
            if (open != null) {
                open.setClosed(true);
                open.setCloseReason(9);
                open.setQualityFlags(open.getQualityFlags()
                        | 4);
                dao.updateSegment(open);
            }
            segmentMachine = new VehicleSegmentStateMachine(dao.getMaxSegmentId() + 1L);
        }
        // Trims before anything reads segment ids below, so the first segment id and replay range
        // reflect what remains after deletion.
        trimStorage();
        lastEventTimeMs = dao.getLastClosedSegmentId();
        long maxSegment = dao.getMaxSegmentId();
        // The charging checkpoint is accepted only at projection version 8 and only if it does not
        // point past the last closed segment. Otherwise every charging session row is cleared and
        // the whole projection is rebuilt from the first stored segment.
        ProjectionCheckpoint chargingCheckpoint =
                dao.getCheckpoint("charging");
        chargingMachine = chargingCheckpoint != null
                && chargingCheckpoint.version == 8
                && chargingCheckpoint.sourceSegmentId <= lastEventTimeMs
                ? ChargingSessionStateMachine.restore(
                chargingCheckpoint.state)
                : null;
        if (chargingMachine == null) {
            dao.clearChargingSessions();
        }
        // With a checkpoint at segment 30, replay resumes at 31. Without one it starts at
        // dao.getFirstSegmentId().
        long chargingScanFromSegment = chargingMachine == null
                ? dao.getFirstSegmentId()
                : chargingCheckpoint.sourceSegmentId + 1L;
        if (chargingMachine == null) {
            chargingMachine = new ChargingSessionStateMachine();
        }
        // Same acceptance rule as for charging, checked independently, so one projection can be
        // restored while the other is rebuilt.
        ProjectionCheckpoint tripCheckpoint =
                dao.getCheckpoint("trip");
        tripMachine = tripCheckpoint != null
                && tripCheckpoint.version == 8
                && tripCheckpoint.sourceSegmentId <= lastEventTimeMs
                ? TripProjectionStateMachine.restore(
                tripCheckpoint.state) : null;
        if (tripMachine == null) {
            dao.clearTripProjections();
        }
        long tripScanFromSegment = tripMachine == null
                ? dao.getFirstSegmentId()
                : tripCheckpoint.sourceSegmentId + 1L;
        if (tripMachine == null) {
            tripMachine = new TripProjectionStateMachine();
        }
        // Both replays are skipped when no segment exists. Math.max(1, ...) keeps the start at 1
        // if the first id comes back as 0 or less.
        if (maxSegment > 0L) {
            long scanFrom = Math.max(1L, chargingScanFromSegment);
            // The outer loop re-queries from just past the last segment seen, so a batch that
            // stops short of maxSegment is followed by another query. An empty batch ends the
            // loop.
            while (scanFrom <= maxSegment) {
                List<VehicleSegment> closedSegments = dao.getSegmentsBetween(scanFrom, maxSegment);
                if (closedSegments.isEmpty()) {
                    break;
                }
                // Every returned segment reaches the charging machine, closed or not. A finished
                // session is kept (finish reason 4) only if it has a charge interval or more than
                // 1e-9 energy; otherwise its row is deleted by id.
                for (VehicleSegment segment : closedSegments) {
                    ChargingSessionStateMachine.SessionSummary replaySummary =
                            chargingMachine.process(toChargingInput(segment)).finished;
                    if (replaySummary != null) {
                        boolean considerable = replaySummary.chargeIntervalCount > 0
                                || replaySummary.energyTotal > 1e-09;
                        if (considerable) {
                            dao.upsertChargingSession(toChargingRecord(replaySummary, 4));
                        } else {
                            dao.deleteChargingSession(replaySummary.sessionId);
                        }
                    }
                    // Math.max keeps the cursor from moving backwards, so a batch out of id order
                    // cannot cause a segment to be fetched twice in a later query.
                    scanFrom = Math.max(scanFrom, segment.getSegmentId() + 1L);
                }
            }
            // The trip replay has its own start point and passes only closed segments to the
            // machine. Open rows still move the cursor past them.
            long tripReplayFrom = Math.max(1L, tripScanFromSegment);
            while (tripReplayFrom <= maxSegment) {
                List<VehicleSegment> closedSegments = dao.getSegmentsBetween(tripReplayFrom, maxSegment);
                if (closedSegments.isEmpty()) {
                    break;
                }
                for (VehicleSegment segment : closedSegments) {
                    if (segment.isClosed()) {
                        TripProjectionStateMachine.TripSummary closedTrip =
                                tripMachine.transition(
                                        toTripInput(segment)).closed;
                        if (closedTrip != null) {
                            dao.upsertTripProjection(toTripRecord(
                                    closedTrip));
                        }
                    }
                    tripReplayFrom = Math.max(tripReplayFrom, segment.getSegmentId() + 1L);
                }
            }
        }
        // After replay, each machine's in-progress session or trip is upserted, with finish reason
        // 0 for charging, so readers can see it before it finishes.
        ChargingSessionStateMachine.SessionSummary chargingSummary = chargingMachine.snapshot();
        TripProjectionStateMachine.TripSummary tripSummary = tripMachine.snapshot();
        if (chargingSummary != null) {
            dao.upsertChargingSession(toChargingRecord(chargingSummary, 0));
        }
        if (tripSummary != null) {
            dao.upsertTripProjection(toTripRecord(tripSummary));
        }
        // Checkpoints are rewritten with the last closed segment id, so the next open replays only
        // segments after it.
        insertEvent("charging",
                chargingMachine.serialize(), lastEventTimeMs,
                chargingSummary == null ? 0L : chargingSummary.sessionId);
        insertEvent("trip",
                tripMachine.serialize(), lastEventTimeMs,
                tripSummary == null ? 0L : tripSummary.tripId);
        // The current snapshot may be null when nothing is open; buildMeta then stores segment id
        // 0 and the current clocks.
        VehicleSegmentStateMachine.SegmentSnapshot current = segmentMachine.currentSnapshot();
        TelemetryDao currentDao = dao;
        if (currentDao != null) {
            currentDao.saveRecorderState(buildMeta(current));
        }
    }

    /**
     * Does nothing before open or after close. With an open segment it runs the full flushSegment
     * path; otherwise it only refreshes the charging machine's in-progress session row.
     */
    public final void flushPending() {
        if (dao == null || segmentMachine == null) {
            return;
        }
        VehicleSegmentStateMachine.SegmentSnapshot current = segmentMachine.currentSnapshot();
        if (current != null) {
            flushSegment(current);
        } else {
            if (dao != null && chargingMachine != null) {
                ChargingSessionStateMachine.SessionSummary summary = chargingMachine.snapshot();
                if (summary != null) {
                    dao.upsertChargingSession(toChargingRecord(summary, 0));
                }
            }
        }
    }

    /**
     * The finally block closes the database and clears every handle even when the flush throws,
     * and the exception still propagates. Because database becomes null, open can run again
     * afterwards.
     */
    public final void close() {
        if (database == null) {
            return;
        }
        try {
            flushPending();
        } finally {
            database.close();
            database = null;
            dao = null;
            segmentMachine = null;
            chargingMachine = null;
            tripMachine = null;
        }
    }

    /**
     * The segment row is saved as not closed, together with the recorder state, in one dao call.
     * Only the charging projection advances here. The trip machine is not fed, and
     * computeCurrentTrip projects the live segment onto a copy instead. The charging checkpoint
     * keeps the source segment id fixed at open.
     */
    public final ChargingSessionStateMachine.TransitionResult flushSegment(
            VehicleSegmentStateMachine.SegmentSnapshot snapshot) {
        dao.saveSegmentAndRecorderState(
                buildMeta(snapshot),
                toSegmentRecord(snapshot, false));
        ChargingSessionStateMachine.TransitionResult transition = processChargingSegment(snapshot);
        ChargingSessionStateMachine.SessionSummary summary = chargingMachine.snapshot();
        insertEvent("charging",
                chargingMachine.serialize(), lastEventTimeMs,
                summary == null ? 0L : summary.sessionId);
        return transition;
    }

    /**
     * A null snapshot yields segment id 0 and the current wall and elapsed clocks. The stored
     * format version 1 and algorithm version 4 must stay within what open accepts (format 1 with
     * algorithm 3 or 4), or the next open will close the open segment instead of resuming it.
     */
    public final RecorderState buildMeta(VehicleSegmentStateMachine.SegmentSnapshot snapshot) {
        long now = System.currentTimeMillis();
        RecorderState meta = new RecorderState();
        meta.recorderName = "vehicle-recorder";
        meta.segmentId = snapshot == null ? 0L : snapshot.segmentId;
        meta.sessionStartMs = sessionStartMs;
        meta.lastWallTimeMs = snapshot == null ? now : snapshot.endWallTimeMs;
        meta.lastElapsedTimeMs = snapshot == null ? SystemClock.elapsedRealtime() : snapshot.endElapsedTimeMs;
        long sequence = 0L;
        VehicleSegmentStateMachine machine = segmentMachine;
        if (machine != null) {
            // Reads nextSegmentId under the machine's monitor, the same lock SegmentReplay.flush
            // takes on the charging machine.
            synchronized (machine) {
                sequence = machine.nextSegmentId;
            }
        }
        meta.sequence = sequence;
        VehicleSegmentStateMachine stateMachine = segmentMachine;
        meta.machineState = stateMachine == null ? null : stateMachine.serialize();
        meta.formatVersion = 1;
        meta.algorithmVersion = 4;
        meta.updatedWallMs = now;
        return meta;
    }

    /**
     * Builds the same sample that toChargingInput builds from a stored row, so live processing and
     * replay see matching inputs. A session the machine reports as finished is upserted with
     * finish reason 2 if it has a charge interval or more than 1e-9 energy, and deleted otherwise.
     * The machine's current session is then upserted with reason 0.
     */
    public final ChargingSessionStateMachine.TransitionResult processChargingSegment(
            VehicleSegmentStateMachine.SegmentSnapshot snapshot) {
        ChargingSessionStateMachine.SegmentSample input =
                new ChargingSessionStateMachine.SegmentSample(
                        snapshot.segmentId, snapshot.segmentType, snapshot.startWallTimeMs,
                        snapshot.endWallTimeMs, snapshot.durationMs,
                        snapshot.socStart, snapshot.socEnd, snapshot.socMax,
                        snapshot.startExternalChargingTotal, snapshot.endExternalChargingTotal,
                        snapshot.externalChargingDelta, snapshot.chargingCapacityStart,
                        snapshot.chargingCapacityEnd, snapshot.chargingCapacityEnergy,
                        snapshot.maxChargingPower, snapshot.socStartPrecise,
                        snapshot.socEndPrecise, snapshot.batteryEnergyKwh,
                        snapshot.batteryEnergyCoverageMs, snapshot.batteryEnergyGapMs,
                        snapshot.batteryPowerMax, snapshot.batteryVoltageMin,
                        snapshot.batteryVoltageMax, snapshot.batteryCurrentMin,
                        snapshot.batteryCurrentMax, snapshot.batterySohEnd,
                        snapshot.batteryCellCount, snapshot.batteryAvailablePowerEnd,
                        snapshot.evidenceMask, snapshot.qualityFlags);
        // diagnosticCharge is not a constructor argument, so it is set on the sample afterwards.
        input.diagnosticCharge = snapshot.diagnosticCharge;
        ChargingSessionStateMachine.TransitionResult transition = chargingMachine.process(input);
        ChargingSessionStateMachine.SessionSummary active = transition.finished;
        if (active != null) {
            // Sessions without any charge interval or energy are dropped
            boolean considerable = active.chargeIntervalCount > 0 || active.energyTotal > 1e-09;
            if (considerable) {
                dao.upsertChargingSession(toChargingRecord(active, 2));
            } else {
                dao.deleteChargingSession(active.sessionId);
            }
        }
        ChargingSessionStateMachine.SessionSummary completed = transition.current;
        if (completed != null) {
            dao.upsertChargingSession(toChargingRecord(completed, 0));
        }
        return transition;
    }

    /**
     * Upserts the checkpoint for one projection key. The version 8 written here is the value open
     * requires, so changing one without the other makes every open discard the checkpoint and
     * rebuild that projection from scratch.
     */
    public final void insertEvent(String projectionKey, byte[] state,
                                  long sourceSegmentId, long sessionId) {
        ProjectionCheckpoint checkpoint = new ProjectionCheckpoint();
        checkpoint.projectionKey = projectionKey;
        checkpoint.version = 8;
        checkpoint.sourceSegmentId = sourceSegmentId;
        checkpoint.sessionId = sessionId;
        checkpoint.state = state;
        checkpoint.updatedWallMs = System.currentTimeMillis();
        dao.upsertCheckpoint(checkpoint);
    }

    /**
     * A size between 900 MiB and 1 GiB deletes nothing, so trimming does not restart after every
     * small growth. Once triggered, say at 1.1 GiB, batches of the oldest segments are deleted and
     * the size is re-measured until it is at most 943718400 bytes or the dao deletes nothing more.
     */
    public final void trimStorage() {
        // Start trimming above 1 GiB and delete until below 900 MiB
        long threshold = 1073741824L;
        long target = 943718400L;
        long size = databaseSizeBytes();
        if (size <= threshold) {
            return;
        }
        while (size > target && dao.deleteOldestSegments() > 0) {
            size = databaseSizeBytes();
        }
    }

    /**
     * Returns 0 when the database is not open. Otherwise it counts only pages in use, so pages
     * freed by deletes lower the result without a VACUUM. For example, 1000 pages with 100 free at
     * 4096 bytes gives 3686400.
     */
    public final long databaseSizeBytes() {
        if (database == null || !database.isOpen()) {
            return 0L;
        }
        SupportSQLiteDatabase sqlite = database.getOpenHelper().getReadableDatabase();
        long pages = readFirstLong(sqlite.query("PRAGMA page_count"));
        long freelist = readFirstLong(sqlite.query("PRAGMA freelist_count"));
        long pageSize = readFirstLong(sqlite.query("PRAGMA page_size"));
        return Math.max(0L, pages - freelist) * Math.max(0L, pageSize);
    }

    /**
     * try-with-resources closes the cursor on every path. An empty result reads as 0.
     */
    public static long readFirstLong(Cursor cursor) {
        try (Cursor value = cursor) {
            return value.moveToFirst() ? value.getLong(0) : 0L;
        }
    }

    /**
     * Adds the main file and its WAL and shared-memory companions; File.length gives 0 for a file
     * that does not exist.
     */
    public static long fileSizeBytes(File file) {
        if (file == null) {
            return 0L;
        }
        return file.length()
                + new File(file.getPath() + "-wal").length()
                + new File(file.getPath() + "-shm").length();
    }

    /**
     * Rows written before algorithm version 4 supply gear 0 and the plain electric delta instead
     * of the net delta. Distances are divided by 10, the reverse of the multiplication in
     * toTripRecord, so a stored 125 becomes 12.5.
     */
    public static TripProjectionStateMachine.TripSegment toTripInput(
            VehicleSegment segment) {
        int version = segment.getAlgorithmVersion();
        return new TripProjectionStateMachine.TripSegment(segment.getSegmentId(),
                segment.getSegmentType(),
                version >= 4 ? segment.getGearStart() : 0,
                segment.getStartWallMs(), segment.getEndWallMs(), segment.getDurationMs(),
                segment.getMovingDurationMs(), segment.getEngineRunningDurationMs(),
                segment.getAcOnDurationMs(), segment.getDistance() / 10.0,
                segment.getEvDistance() / 10.0,
                version >= 4 ? segment.getElectricNetDelta()
                        : segment.getElectricDelta(),
                segment.getFuelDelta(), segment.getMaxSpeed(),
                segment.getSocStart(), segment.getSocEnd(),
                segment.getFuelStart(), segment.getFuelEnd(),
                segment.getStartMileage(), segment.getEndMileage(),
                segment.getStartTotalElecCon(), segment.getEndTotalElecCon(),
                segment.getQualityFlags(), segment.getCloseReason());
    }

    /**
     * Mirrors the sample built in processChargingSegment but reads from a stored row. This is what
     * makes open-time replay and SegmentReplay produce the same sessions as live processing.
     */
    public static ChargingSessionStateMachine.SegmentSample toChargingInput(
            VehicleSegment segment) {
        ChargingSessionStateMachine.SegmentSample sample =
                new ChargingSessionStateMachine.SegmentSample(
                        segment.getSegmentId(), segment.getSegmentType(),
                        segment.getStartWallMs(), segment.getEndWallMs(),
                        segment.getDurationMs(), segment.getSocStart(), segment.getSocEnd(),
                        segment.getSocMax(), segment.getStartExternalChargingTotal(),
                        segment.getEndExternalChargingTotal(),
                        segment.getExternalChargingDelta(),
                        segment.getChargingCapacityStart(), segment.getChargingCapacityEnd(),
                        segment.getChargingCapacityEnergy(), segment.getMaxChargingPower(),
                        segment.isSocStartPrecise(), segment.isSocEndPrecise(),
                        segment.getBatteryEnergyKwh(), segment.getBatteryEnergyCoverageMs(),
                        segment.getBatteryEnergyGapMs(),
                        segment.getBatteryPowerMax(), segment.getBatteryVoltageMin(),
                        segment.getBatteryVoltageMax(), segment.getBatteryCurrentMin(),
                        segment.getBatteryCurrentMax(), segment.getBatterySohEnd(),
                        segment.getBatteryCellCount(),
                        segment.getBatteryAvailablePowerEnd(), segment.getEvidenceMask(),
                        segment.getQualityFlags());
        // The stored value is the encoded form that toSegmentRecord writes, decoded back into a
        // range object.
        sample.diagnosticCharge = ChargeCounterRange.decode(segment.getDiagnosticCharge());
        return sample;
    }

    /**
     * Copies every snapshot field into a row and stamps it with algorithm version 4, which
     * toTripInput checks. Closed is chosen by the caller; flushSegment passes false.
     */
    public static VehicleSegment toSegmentRecord(
            VehicleSegmentStateMachine.SegmentSnapshot snapshot, boolean closed) {
        VehicleSegment segment = new VehicleSegment();
        segment.setSegmentId(snapshot.segmentId);
        segment.setSourceGeneration(snapshot.sourceGeneration);
        segment.setSegmentType(snapshot.segmentType);
        segment.setStartWallMs(snapshot.startWallTimeMs);
        segment.setEndWallMs(snapshot.endWallTimeMs);
        segment.setStartElapsedMs(snapshot.startElapsedTimeMs);
        segment.setEndElapsedMs(snapshot.endElapsedTimeMs);
        segment.setDurationMs(snapshot.durationMs);
        segment.setPowerLevelStart(snapshot.powerLevelStart);
        segment.setPowerLevelEnd(snapshot.powerLevelEnd);
        segment.setGearStart(snapshot.gearStart);
        segment.setGearEnd(snapshot.gearEnd);
        segment.setGearGroupStart(snapshot.gearGroupStart);
        segment.setGearGroupEnd(snapshot.gearGroupEnd);
        segment.setPlugStateStart(snapshot.plugStateStart);
        segment.setPlugStateEnd(snapshot.plugStateEnd);
        segment.setWorkStateStart(snapshot.workStateStart);
        segment.setWorkStateEnd(snapshot.workStateEnd);
        segment.setSocStart(snapshot.socStart);
        segment.setSocEnd(snapshot.socEnd);
        segment.setSocMin(snapshot.socMin);
        segment.setSocMax(snapshot.socMax);
        segment.setFuelStart(snapshot.fuelStart);
        segment.setFuelEnd(snapshot.fuelEnd);
        segment.setFuelMin(snapshot.fuelMin);
        segment.setFuelMax(snapshot.fuelMax);
        segment.setStartMileage(snapshot.startMileage);
        segment.setEndMileage(snapshot.endMileage);
        segment.setDistance(snapshot.distance);
        segment.setStartEvMileage(snapshot.startEvMileage);
        segment.setEndEvMileage(snapshot.endEvMileage);
        segment.setEvDistance(snapshot.evDistance);
        segment.setStartTotalElecCon(snapshot.startTotalElecCon);
        segment.setEndTotalElecCon(snapshot.endTotalElecCon);
        segment.setElectricDelta(snapshot.electricDelta);
        segment.setElectricNetDelta(snapshot.electricNetDelta);
        segment.setStartTotalFuelCon(snapshot.startTotalFuelCon);
        segment.setEndTotalFuelCon(snapshot.endTotalFuelCon);
        segment.setFuelDelta(snapshot.fuelDelta);
        segment.setStartExternalChargingTotal(snapshot.startExternalChargingTotal);
        segment.setEndExternalChargingTotal(snapshot.endExternalChargingTotal);
        segment.setExternalChargingDelta(snapshot.externalChargingDelta);
        segment.setChargingCapacityStart(snapshot.chargingCapacityStart);
        segment.setChargingCapacityEnd(snapshot.chargingCapacityEnd);
        segment.setChargingCapacityMax(snapshot.chargingCapacityMax);
        segment.setChargingCapacityEnergy(snapshot.chargingCapacityEnergy);
        segment.setMaxChargingPower(snapshot.maxChargingPower);
        segment.setSocStartPrecise(snapshot.socStartPrecise);
        segment.setSocEndPrecise(snapshot.socEndPrecise);
        segment.setBatteryEnergyKwh(snapshot.batteryEnergyKwh);
        segment.setBatteryEnergyCoverageMs(snapshot.batteryEnergyCoverageMs);
        segment.setBatteryEnergyGapMs(snapshot.batteryEnergyGapMs);
        segment.setBatteryPowerMax(snapshot.batteryPowerMax);
        segment.setBatteryVoltageMin(snapshot.batteryVoltageMin);
        segment.setBatteryVoltageMax(snapshot.batteryVoltageMax);
        // A non-finite reading such as NaN is stored as -1.0, so the column always holds a finite
        // number.
        segment.setBatteryCurrentMin(Double.isFinite(snapshot.batteryCurrentMin)
                ? snapshot.batteryCurrentMin : -1.0);
        segment.setBatteryCurrentMax(Double.isFinite(snapshot.batteryCurrentMax)
                ? snapshot.batteryCurrentMax : -1.0);
        segment.setBatterySohStart(snapshot.batterySohStart);
        segment.setBatterySohEnd(snapshot.batterySohEnd);
        segment.setBatteryCellCount(snapshot.batteryCellCount);
        segment.setBatteryAvailablePowerStart(snapshot.batteryAvailablePowerStart);
        segment.setBatteryAvailablePowerEnd(snapshot.batteryAvailablePowerEnd);
        segment.setDiagnosticCharge(snapshot.diagnosticCharge == null
                ? null : snapshot.diagnosticCharge.encode());
        segment.setMovingDurationMs(snapshot.movingDurationMs);
        segment.setEngineRunningDurationMs(snapshot.engineRunningDurationMs);
        segment.setAcOnDurationMs(snapshot.acOnDurationMs);
        segment.setMaxSpeed(snapshot.maxSpeed);
        segment.setFirstChargeEvidenceWallMs(snapshot.firstChargeEvidenceWallMs);
        segment.setLastChargeEvidenceWallMs(snapshot.lastChargeEvidenceWallMs);
        segment.setEvidenceMask(snapshot.evidenceMask);
        segment.setValidMask(snapshot.validMask);
        segment.setSampleCount(snapshot.sampleCount);
        segment.setQualityFlags(snapshot.qualityFlags);
        segment.setCloseReason(snapshot.closeReason);
        segment.setAlgorithmVersion(4);
        segment.setClosed(closed);
        return segment;
    }

    /**
     * The finish reasons passed in this class are 0 for an in-progress session, 2 for a live
     * finish, 3 for a range rebuild and 4 for open-time replay. Every record is stamped with
     * projection version 8 and the current wall time.
     */
    public static ChargingSession toChargingRecord(
            ChargingSessionStateMachine.SessionSummary summary, int finishReason) {
        ChargingSession record = new ChargingSession();
        record.setSessionId(summary.sessionId);
        // Stores the enum's ordinal, so reordering the state enum would change the meaning of rows
        // already written.
        record.setState(summary.state.ordinal());
        record.setPlugInWallMs(summary.plugInWallTimeMs);
        record.setFirstChargeWallMs(summary.firstChargeWallTimeMs);
        record.setLastChargeWallMs(summary.lastChargeWallTimeMs);
        record.setEndingWallMs(summary.endingWallTimeMs);
        record.setUnplugWallMs(summary.unplugWallTimeMs);
        record.setPlugSoc(summary.plugSoc);
        record.setChargeStartSoc(summary.chargeStartSoc);
        record.setChargeEndSoc(summary.chargeEndSoc);
        record.setPeakSoc(summary.peakSoc);
        record.setUnplugSoc(summary.unplugSoc);
        record.setStartExternalChargingTotal(summary.startExternalTotal);
        record.setEndExternalChargingTotal(summary.endExternalTotal);
        record.setExternalChargingDelta(summary.externalTotal);
        record.setSessionChargingCapacity(summary.capacityTotal);
        record.setChargedEnergy(summary.energyTotal);
        record.setDiagnosticChargingDelta(summary.diagnosticDelta);
        record.setEnergySource(summary.energySource);
        record.setSourceMismatch(summary.externalCapacityGap);
        record.setChargingDurationMs(summary.chargingDurationMs);
        record.setPlugDurationMs(summary.connectWaitMs);
        record.setMaxChargingPower(summary.maxChargingPower);
        record.setBatteryEnergyKwh(summary.batteryEnergyTotal);
        record.setBatteryEnergyCoverageMs(summary.batteryCoverageMs);
        record.setBatteryEnergyGapMs(summary.batteryGapMs);
        record.setMaxBatteryPower(summary.maxBatteryPower);
        record.setBatteryVoltageMin(summary.batteryVoltageMin);
        record.setBatteryVoltageMax(summary.batteryVoltageMax);
        record.setBatteryCurrentMin(Double.isFinite(summary.batteryCurrentMin)
                ? summary.batteryCurrentMin : -1.0);
        record.setBatteryCurrentMax(Double.isFinite(summary.batteryCurrentMax)
                ? summary.batteryCurrentMax : -1.0);
        record.setBatterySoh(summary.batterySoh);
        record.setBatteryCellCount(summary.batteryCellCount);
        record.setBatteryAvailablePowerRaw(summary.batteryAvailablePowerRaw);
        record.setPreciseSoc(summary.socPrecise);
        record.setEstimatedUsableCapacityKwh(summary.capacityRate);
        record.setCapacityConfidence(summary.energyConfidence);
        record.setChargeIntervalCount(summary.chargeIntervalCount);
        record.setFirstSourceSegmentId(summary.firstSourceSegmentId);
        record.setLastSourceSegmentId(summary.lastSourceSegmentId);
        record.setEvidenceMask(summary.evidenceMask);
        record.setQualityFlags(summary.qualityFlags);
        record.setFinishReason(finishReason);
        record.setProjectionVersion(8);
        record.setUpdatedWallMs(System.currentTimeMillis());
        return record;
    }

    /**
     * Distance, EV distance and average speed are stored both multiplied by 10 and in their raw
     * units. The electric delta is clamped at zero while the signed net value is kept separately.
     */
    public static TripProjection toTripRecord(
            TripProjectionStateMachine.TripSummary summary) {
        TripProjection record = new TripProjection();
        record.setTripId(summary.tripId);
        record.setStartWallMs(summary.startWallTimeMs);
        record.setEndWallMs(summary.endWallTimeMs);
        record.setTotalDurationMs(summary.totalDurationMs);
        record.setMovingDurationMs(summary.movingDurationMs);
        record.setInGearIdleDurationMs(summary.inGearIdleDurationMs);
        record.setParkedReadyDurationMs(summary.parkedReadyDurationMs);
        record.setEngineRunningDurationMs(summary.engineRunningDurationMs);
        record.setAcOnDurationMs(summary.acOnDurationMs);
        record.setParkGearDurationMs(summary.parkGearDurationMs);
        record.setReverseGearDurationMs(summary.reverseGearDurationMs);
        record.setNeutralGearDurationMs(summary.neutralGearDurationMs);
        record.setDriveGearDurationMs(summary.driveGearDurationMs);
        record.setManualGearDurationMs(summary.manualGearDurationMs);
        record.setSportGearDurationMs(summary.sportGearDurationMs);
        record.setUnknownGearDurationMs(summary.unknownGearDurationMs);
        record.setDistance(summary.distanceKm * 10.0);
        record.setEvDistance(summary.evDistanceKm * 10.0);
        record.setElectricDelta(Math.max(0.0, summary.electricNetKwh));
        record.setFuelDelta(summary.fuelDelta);
        record.setAverageSpeed(summary.averageSpeedKph * 10.0);
        record.setMaxSpeed(summary.maxSpeed);
        record.setDistanceKm(summary.distanceKm);
        record.setEvDistanceKm(summary.evDistanceKm);
        record.setElectricNetKwh(summary.electricNetKwh);
        // A ±1e-9 dead band keeps rounding noise BALANCED. For example, net −0.3 kWh gives
        // electricDelta 0 and flow RECOVERED.
        record.setElectricFlow(summary.electricNetKwh > 1e-09
                ? "CONSUMED"
                : summary.electricNetKwh < -1e-09
                ? "RECOVERED"
                : "BALANCED");
        record.setAverageSpeedKph(summary.averageSpeedKph);
        record.setSocStart(summary.socStart);
        record.setSocEnd(summary.socEnd);
        record.setFuelPercentStart(summary.fuelPercentStart);
        record.setFuelPercentEnd(summary.fuelPercentEnd);
        record.setStartMileage(summary.startMileage);
        record.setEndMileage(summary.endMileage);
        record.setFirstSourceSegmentId(summary.firstSourceSegmentId);
        record.setLastSourceSegmentId(summary.lastSourceSegmentId);
        record.setQualityFlags(summary.qualityFlags);
        record.setProjectionVersion(8);
        record.setClosed(summary.closed);
        return record;
    }

    /**
     * Fetches diagnostics for all sessions in one query and indexes them by session id. A session
     * with no diagnostic row gets an empty summary holding only its id, so every session in the
     * list leaves with a non-null diagnostics object.
     */
    public final void attachDiagnostics(List<ChargingSession> sessions) {
        if (dao == null || sessions == null || sessions.isEmpty()) {
            return;
        }
        ArrayList<Long> ids = new ArrayList<>(sessions.size());
        for (ChargingSession session : sessions) {
            ids.add(session.getSessionId());
        }
        List<ChargingDiagnosticSummary> found = dao.getChargingDiagnostics(ids);
        HashMap<Long, ChargingDiagnosticSummary> diagnostics =
                new HashMap<>(found.size());
        for (ChargingDiagnosticSummary diagnostic : found) {
            // Copies the summary's computed values into its public fields before it is attached.
            diagnostic.available = diagnostic.isAvailable();
            diagnostic.endCellVoltageDeltaMv = diagnostic.getEndCellVoltageDeltaMv();
            diagnostic.maxCellVoltageDeltaMv = diagnostic.getMaxCellVoltageDeltaMv();
            diagnostics.put(diagnostic.sessionId, diagnostic);
        }
        for (ChargingSession session : sessions) {
            ChargingDiagnosticSummary diagnostic = diagnostics.get(session.getSessionId());
            if (diagnostic == null) {
                diagnostic = new ChargingDiagnosticSummary();
                diagnostic.sessionId = session.getSessionId();
            }
            session.setBatteryDiagnostics(diagnostic);
        }
    }

    /**
     * Same batched pattern as attachDiagnostics: one query, indexed by trip id, with an empty
     * summary for trips that have no elevation row.
     */
    public final void attachElevation(List<TripProjection> trips) {
        if (dao == null || trips == null || trips.isEmpty()) {
            return;
        }
        ArrayList<Long> ids = new ArrayList<>(trips.size());
        for (TripProjection trip : trips) {
            ids.add(trip.getTripId());
        }
        List<TripElevationSummary> found = dao.getTripElevations(ids);
        HashMap<Long, TripElevationSummary> summaries =
                new HashMap<>(found.size());
        for (TripElevationSummary summary : found) {
            // Copies the computed availability and net change into fields before the summary is
            // attached.
            summary.available = summary.isAvailable();
            summary.netChangeMeters = summary.getNetChangeMeters();
            summaries.put(summary.tripId, summary);
        }
        for (TripProjection trip : trips) {
            TripElevationSummary summary = summaries.get(trip.getTripId());
            if (summary == null) {
                summary = new TripElevationSummary();
                summary.tripId = trip.getTripId();
            }
            trip.setElevation(summary);
        }
    }

    /**
     * Returns null when no trip is in progress; the elevation lookup runs only for a non-null
     * trip.
     */
    public final TripProjection getCurrentTrip() {
        TripProjection trip = computeCurrentTrip();
        if (trip != null) {
            attachElevation(Collections.singletonList(trip));
        }
        return trip;
    }

    /**
     * Flushes first so the stored segment and charging rows are current. Ids of 0 or less return
     * null. The live trip is preferred when its id matches; otherwise the stored projection is
     * read.
     */
    public final TripProjection getTripById(long tripId) {
        flushPending();
        if (dao == null || tripId <= 0L) {
            return null;
        }
        TripProjection active = getCurrentTrip();
        if (active != null && active.getTripId() == tripId) {
            return active;
        }
        TripProjection trip = dao.getTripProjection(tripId);
        if (trip != null) {
            attachElevation(Collections.singletonList(trip));
        }
        return trip;
    }

    public final TripProjection computeCurrentTrip() {
        if (dao == null || tripMachine == null || segmentMachine == null) {
            return null;
        }
        // Project on a copy so the live trip machine is left untouched
        TripProjectionStateMachine projection = TripProjectionStateMachine
                .restore(tripMachine.serialize());
        if (projection == null) {
            return null;
        }
        // With an open segment, the copy is advanced by it and the open trip is returned, or the
        // trip it just closed if none remains open. With no open segment, the copy's own snapshot
        // is used.
        VehicleSegmentStateMachine.SegmentSnapshot current = segmentMachine.currentSnapshot();
        TripProjectionStateMachine.TripSummary summary = projection.snapshot();
        if (current != null) {
            TripProjectionStateMachine.TripTransition transition =
                    projection.transition(TripProjectionStateMachine.TripSegment.fromSnapshot(current));
            summary = transition.open == null ? transition.closed : transition.open;
        }
        return summary == null ? null : toTripRecord(summary);
    }

    /**
     * Rebuilds charging and/or trip projections for a segment-id range; fromMs and toMs hold
     * segment ids, as toMap reports them. Callers invoke replayRange until it returns true.
     * Results build up in memory and reach the database only in flush, which replaces the rows for
     * the range.
     */
    public final class SegmentReplay {
        public final String scope;
        public final long fromMs;
        public final long toMs;
        public final ChargingSessionStateMachine charging;
        public final TripProjectionStateMachine trip;
        public final ArrayList<ChargingSession> chargingRecords;
        public final ArrayList<TripProjection> tripRecords;
        /**
         * The next segment id to query. It starts at fromMs and only moves forward.
         */
        public long nextId;
        public boolean finished;

        public long processed;

        /**
         * Uses fresh machines, so the rebuild starts from empty state whatever the live machines
         * hold.
         */
        public SegmentReplay(String scope, long fromMs, long toMs) {
            this.scope = scope;
            this.fromMs = fromMs;
            this.toMs = toMs;
            this.charging = new ChargingSessionStateMachine();
            this.trip = new TripProjectionStateMachine();
            this.chargingRecords = new ArrayList<>();
            this.tripRecords = new ArrayList<>();
            this.nextId = fromMs;
        }

        /** The replay's progress as the rebuild status reports it. */
        public final java.util.LinkedHashMap<String, Object> toMap() {
            java.util.LinkedHashMap<String, Object> map = new java.util.LinkedHashMap<>();
            map.put("scope", scope);
            map.put("fromSegmentId", fromMs);
            map.put("toSegmentId", toMs);
            map.put("nextSegmentId", nextId);
            map.put("processedCount", processed);
            map.put("chargingSessionCount", chargingRecords.size());
            map.put("tripCount", tripRecords.size());
            map.put("finished", finished);
            return map;
        }

        /**
         * Handles one batch per call and returns whether the replay is finished. A non-positive
         * end id, a start past the end or an empty range flushes at once. Open rows are skipped
         * but still advance the cursor. Scope "all" feeds both machines, "charging" or "trip"
         * feeds one, and any other value feeds neither while still counting processed segments.
         */
        public final boolean replayRange() {
            if (finished) return true;
            if (toMs <= 0L || nextId > toMs) {
                flush();
                return true;
            }
            List<VehicleSegment> segments = dao.getSegmentsBetween(nextId, toMs);
            if (segments.isEmpty()) {
                flush();
                return true;
            }
            for (VehicleSegment segment : segments) {
                if (!segment.isClosed()) {
                    nextId = Math.max(nextId, segment.getSegmentId() + 1L);
                    continue;
                }
                boolean all = "all".equals(scope);
                if (all || "charging".equals(scope)) {
                    ChargingSessionStateMachine.SegmentSample input =
                            VehicleTelemetryRecorder
                                    .toChargingInput(segment);
                    ChargingSessionStateMachine.SessionSummary summary =
                            charging.process(input).finished;
                    // Rebuilt sessions use finish reason 3 and the same keep rule as live
                    // processing: a charge interval or more than 1e-9 energy.
                    if (summary != null && (summary.chargeIntervalCount > 0
                            || summary.energyTotal > 1e-09)) {
                        chargingRecords.add(VehicleTelemetryRecorder
                                .toChargingRecord(
                                        summary, 3));
                    }
                }
                if (all || "trip".equals(scope)) {
                    TripProjectionStateMachine.TripSegment input =
                            VehicleTelemetryRecorder.toTripInput(
                                    segment);
                    TripProjectionStateMachine.TripSummary summary =
                            trip.transition(input).closed;
                    if (summary != null) {
                        tripRecords.add(VehicleTelemetryRecorder.toTripRecord(summary));
                    }
                }
                processed++;
                nextId = Math.max(nextId, segment.getSegmentId() + 1L);
            }
            // Flushes only once the cursor has passed the end id; otherwise the caller must call
            // again for the next batch.
            if (nextId > toMs) flush();
            return finished;
        }

        /**
         * Writes the collected rows by replacing those in the range, then rewrites the live
         * machines' checkpoints. finished is set only after every write, so a write that throws
         * leaves the replay unfinished and flush can run again.
         */
        public final void flush() {
            if (finished) return;
            boolean all = "all".equals(scope);
            if (all || "charging".equals(scope)) {
                ChargingSessionStateMachine.SessionSummary active = charging.snapshot();
                // Only a session already in the ENDING state is forced to finish, under the
                // machine's monitor. Sessions in any other state are left out of the rebuilt rows.
                if (active != null && active.state == ChargingSessionStateMachine.State.ENDING) {
                    ChargingSessionStateMachine.SessionSummary completed;
                    synchronized (charging) {
                        completed = charging.activeSession == null ? null : charging.finishSession();
                    }
                    if (completed != null && (completed.chargeIntervalCount > 0
                            || completed.energyTotal > 1e-09)) {
                        chargingRecords.add(VehicleTelemetryRecorder.toChargingRecord(
                                completed, 3));
                    }
                }
                dao.replaceChargingSessions(chargingRecords, fromMs, toMs);
            }
            if (all || "trip".equals(scope)) {
                dao.replaceTripProjections(tripRecords, fromMs, toMs);
            }
            // These checkpoints come from the outer recorder's live machines, not the replay's own
            // machines, and again use the last closed segment id fixed at open.
            ChargingSessionStateMachine.SessionSummary chargingSummary =
                    chargingMachine.snapshot();
            TripProjectionStateMachine.TripSummary tripSummary = tripMachine.snapshot();
            insertEvent("charging",
                    chargingMachine.serialize(), lastEventTimeMs,
                    chargingSummary == null
                            ? 0L : chargingSummary.sessionId);
            insertEvent("trip",
                    tripMachine.serialize(), lastEventTimeMs,
                    tripSummary == null ? 0L : tripSummary.tripId);
            finished = true;
        }
    }
}
