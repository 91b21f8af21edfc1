/*
 * Records vehicle telemetry on a single scheduled worker thread and answers the telemetry
 * service's query calls from the stored history. Snapshots are built from the service's live data
 * and enter through onSnapshot. onSnapshot feeds the energy store and the charge signal resolver,
 * then drops near duplicates. A snapshot that survives either goes to processSnapshot, which folds
 * it into segments, trips, charging sessions and per-trip elevation state written through the DAO,
 * or, while storage is unavailable, goes to a disk spool and a bounded in-memory queue that
 * restoreFromBuffer later replays in wall-time order. start registers the data listener and
 * schedules periodic ticks; stop and close undo that. Most query methods return fallback JSON when
 * storage is unavailable and otherwise run on the worker through runWithTimeout, waiting at most
 * 10 s.
 */
package com.elreto.diplus.host.persistent;

import android.os.RemoteException;
import android.os.SystemClock;

import action.ActionTask;
import app.fanout.FanoutManager;
import elevation.ElevationState;
import app.trackdb.GpsPoint;
import app.util.AppUtils;
import app.util.NamedThreadFactory;
import telemetryapi.DiplusTelemetryService;
import app.telemetry.db.TelemetryDao;
import app.telemetry.db.TripProjection;
import app.camera.encoder.MultiTaskRunner;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.common.GsonFactory;
import com.elreto.diplus.db.telemetry.TripElevationSummary;
import com.elreto.diplus.service.P2000Service;
import app.calverel.ServiceActionRunner;
import com.elreto.diplus.service.TripTracker;
import com.elreto.logic.telemetry.soltetec.SolteTecPoint;
import com.elreto.logic.telemetry.vehicle.ChargeCounterRange;
import com.elreto.logic.telemetry.vehicle.ChargeSignalResolver;
import com.elreto.logic.telemetry.vehicle.ChargingSessionStateMachine;
import com.elreto.logic.telemetry.vehicle.TripProjectionStateMachine;
import com.elreto.logic.telemetry.vehicle.VehicleDetailSnapshot;
import com.elreto.logic.telemetry.vehicle.VehicleSegmentStateMachine;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

/**
 * Implements the telemetry service calls; as AutoCloseable, close stops recording and then shuts
 * the worker executor down.
 */
public final class PersistentTelemetryHost implements DiplusTelemetryService, AutoCloseable {
    // Skips the persisted state of elevation summaries and selected trip metrics when serializing.
    public static final Gson GSON = new GsonBuilder().serializeNulls()
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                // Never skips a whole class; exclusion is decided field by field below.
                @Override
                public final boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }

                @Override
                public final boolean shouldSkipField(FieldAttributes attributes) {
                    // Same-named fields declared in any other class are still serialized.
                    if (attributes.getDeclaringClass() == TripElevationSummary.class) {
                        String name = attributes.getName();
                        return name.equals("stateBlob") || name.equals("stateCodecVersion");
                    }
                    if (attributes.getDeclaringClass() != TripProjection.class) {
                        return false;
                    }
                    // Only these four TripProjection fields are dropped; every other field is
                    // written, and serializeNulls writes null ones as JSON null.
                    switch (attributes.getName()) {
                        case "evDistance":
                        case "distance":
                        case "averageSpeed":
                        case "electricDelta":
                            return true;
                        default:
                            return false;
                    }
                }
            }).create();

    /**
     * Source of the live vehicle data, settings, storage paths, sentry state and background queue
     * used throughout.
     */
    public final P2000Service service;
    public final HostCallback host;
    /**
     * One core thread, on which refreshes, start tasks, rebuild steps and query callables run in
     * submission order.
     */
    public final ScheduledThreadPoolExecutor executor;
    public final ChargeCurveRecorder chargeSessionTracker;
    public final VehicleTelemetryRecorder segmentRecorder;
    public final GpsTrackRecorder gpsSource;
    public final PersistentTripElevationRecorder elevationRecorder;
    public final ChargeCurveRecorder2 chargeRecorder;
    public final SnapshotSpool snapshotBuffer;
    /**
     * Registered on the service data by start and unregistered by stop.
     */
    public final ServiceRunnable dataListener;
    public final SolteTecStore energyRecorder;
    /**
     * Generation counter bumped by each start; its current value is handed to the start task and
     * stamped on every snapshot as sourceGeneration.
     */
    public final AtomicLong taskIdSeq = new AtomicLong();
    /**
     * Set while a non-forced refresh is queued, so a burst of requests collapses into one task.
     */
    public final AtomicBoolean refreshPending = new AtomicBoolean();
    /**
     * Seeded with the construction wall time, so the first cleanup id is that time plus one.
     */
    public final AtomicLong cleanupSeq = new AtomicLong(System.currentTimeMillis());
    public final AtomicLong lastCleanupMs = new AtomicLong(System.currentTimeMillis());
    public final Object cleanupLock = new Object();
    public final Object rebuildLock = new Object();
    public final ArrayDeque<GpsPoint> queuedTasks = new ArrayDeque<>();
    public final ArrayDeque<GpsPoint> deferredTasks = new ArrayDeque<>();
    /**
     * Snapshots held while storage is unavailable, capped at 4096; deferredCount counts those
     * evicted from the front.
     */
    public final ArrayDeque<VehicleDetailSnapshot> deferredSnapshots = new ArrayDeque<>();

    public volatile boolean running;
    public volatile boolean recordingEnabled;
    /**
     * Most query methods check this first and return their fallback JSON when it is false.
     */
    public volatile boolean storageAvailable = true;
    /**
     * -1 while stopped; start sets it to the power level read then, and updateRecording enables
     * the GPS trace only when it is positive.
     */
    public volatile int storageState = -1;
    /**
     * Last snapshot that passed the duplicate filter; the next snapshot is compared against it.
     */
    public volatile VehicleDetailSnapshot lastSnapshot;
    public volatile Thread workerThread;
    public volatile CleanupTask cleanupTask;
    public volatile RebuildTask rebuildTask;
    public ScheduledFuture<?> slowTickFuture;
    public ScheduledFuture<?> fastTickFuture;
    public ScheduledFuture<?> pendingRebuildFuture;
    /**
     * Set after the first energyRecorder.restore, so the store is loaded once per instance; if
     * restore throws, the flag stays false and the next snapshot retries.
     */
    public boolean initialized;
    public long deferredCount;
    public long pendingCount;

    /**
     * The charge tracker's callback forces a snapshot refresh, and the elevation and charge curve
     * recorders are built on the segment recorder. host is the MultiTaskRunner, which onSnapshot
     * casts back to reach its trip tracker target.
     */
    public PersistentTelemetryHost(P2000Service service, MultiTaskRunner service1) {
        this.service = service;
        this.host = service1;
        this.executor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(this, 1));
        // Removing cancelled tasks keeps stopped ticks out of the queue, and delayed tasks still
        // queued at shutdown are dropped rather than run.
        this.executor.setRemoveOnCancelPolicy(true);
        this.executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        this.chargeSessionTracker = new ChargeCurveRecorder(service, executor, () -> enqueueRefresh(true));
        this.segmentRecorder = new VehicleTelemetryRecorder(service);
        this.gpsSource = new GpsTrackRecorder(service);
        this.elevationRecorder = new PersistentTripElevationRecorder(this.segmentRecorder);
        this.chargeRecorder = new ChargeCurveRecorder2(this.segmentRecorder, new ChargeCurveSpool(service.storagePaths.dataDir, service.storagePaths.runtimeRoot));
        this.snapshotBuffer = new SnapshotSpool(service.storagePaths.runtimeRoot);
        this.dataListener = new ServiceRunnable(this);
        this.energyRecorder = new SolteTecStore(service.storagePaths.dataDir, service.storagePaths.runtimeRoot);
    }

    /**
     * Completed segments are inserted in one batch, and each then drives the charging and trip
     * machines, whose closed and open trips and serialized states are written. The open segment is
     * flushed on a schedule, the elevation accumulator follows the current trip, and the charge
     * curve recorder sees the active session. With a null DAO or snapshot the segment step is
     * skipped, but the trip and charge curve steps still run.
     */
    public final void processSnapshot(VehicleDetailSnapshot snapshot) {
        VehicleTelemetryRecorder recorder = this.segmentRecorder;
        TelemetryDao dao = recorder.dao;
        if (dao != null && snapshot != null) {
            VehicleSegmentStateMachine.ProcessResult result = recorder.segmentMachine.process(snapshot);
            List<VehicleSegmentStateMachine.SegmentSnapshot> completedSegments = result.segments;
            if (!completedSegments.isEmpty()) {
                ArrayList rows = new ArrayList<>(completedSegments.size());
                for (VehicleSegmentStateMachine.SegmentSnapshot segment : completedSegments) {
                    rows.add(VehicleTelemetryRecorder.toSegmentRecord(segment, true));
                }
                // All segment rows are written before any trip or event row derived from them.
                dao.insertSegments(rows);
                for (VehicleSegmentStateMachine.SegmentSnapshot segment : completedSegments) {
                    recorder.processChargingSegment(segment);
                    TripProjectionStateMachine.TripTransition tripTransition = recorder.tripMachine.transition(TripProjectionStateMachine.TripSegment.fromSnapshot(segment));
                    TripProjectionStateMachine.TripSummary closed = tripTransition.closed;
                    // A segment can close one trip and open the next, so two projections may be
                    // inserted for the same segment.
                    if (closed != null) {
                        dao.insertTripProjection(VehicleTelemetryRecorder.toTripRecord(closed));
                    }
                    TripProjectionStateMachine.TripSummary open = tripTransition.open;
                    if (open != null) {
                        dao.insertTripProjection(VehicleTelemetryRecorder.toTripRecord(open));
                    }
                    recorder.lastEventTimeMs = Math.max(recorder.lastEventTimeMs, segment.segmentId);
                    ChargingSessionStateMachine.SessionSummary sessionSummary = recorder.chargingMachine.snapshot();
                    // Both machine states are stored after every segment, tagged with the session
                    // id or open trip id, or 0 when there is none.
                    recorder.insertEvent("charging", recorder.chargingMachine.serialize(), recorder.lastEventTimeMs, sessionSummary == null ? 0L : sessionSummary.sessionId);
                    recorder.insertEvent("trip", recorder.tripMachine.serialize(), recorder.lastEventTimeMs, open == null ? 0L : open.tripId);
                }
                // Counts inserted segment rows; storage is trimmed each time the count reaches
                // 256, and the overshoot is discarded. For example, 250 plus 8 rows gives 258,
                // which trims and resets to 0 rather than 2.
                int newVersion = recorder.version;
                newVersion += rows.size();
                recorder.version = newVersion;
                if (newVersion >= 256) {
                    recorder.version = 0;
                    recorder.trimStorage();
                }
            }

            VehicleSegmentStateMachine.SegmentSnapshot lastSegment = result.current;
            ChargeCounterRange chargeCounter = lastSegment == null ? null : lastSegment.diagnosticCharge;
            // The diagnostic charge counter forces a flush only when its last reading is newer
            // than the one kept at the previous flush.
            boolean counterUpdated = chargeCounter != null && chargeCounter.lastWallMs > recorder.flushTimeMs;
            // flushCounter holds the wall time of the last flush. With it at 1 000 000 and a
            // snapshot at 1 060 000, the open segment is written again even if nothing changed.
            boolean shouldFlushLastSegment = result.newSegment || counterUpdated || snapshot.wallTimeMs - recorder.flushCounter >= 60_000L;
            if (shouldFlushLastSegment) {
                recorder.flushSegment(lastSegment);
                recorder.flushCounter = snapshot.wallTimeMs;
                if (counterUpdated) {
                    recorder.flushTimeMs = chargeCounter.lastWallMs;
                }
            }
        }

        // The trip in progress decides what the elevation recorder holds; lastFlushMs is used here
        // as the id of the trip the accumulator belongs to, and 0 means none.
        TripProjection currentTrip = recorder.computeCurrentTrip();
        long currentTripId = currentTrip == null ? 0L : currentTrip.getTripId();
        // On a trip change the old accumulator is flushed as final before a new one is set up, and
        // a new one is set up only for an open trip with a positive id.
        if (currentTripId != this.elevationRecorder.lastFlushMs) {
            if (this.elevationRecorder.accumulator != null) this.elevationRecorder.flush(true);
            this.elevationRecorder.accumulator = null;
            this.elevationRecorder.lastFlushMs = 0L;
            this.elevationRecorder.lastUpdateMs = 0L;
            if (currentTrip != null && !currentTrip.isClosed() && currentTripId > 0L) {
                this.elevationRecorder.lastFlushMs = currentTripId;
                TripElevationSummary persisted = this.elevationRecorder.store.dao == null ? null : this.elevationRecorder.store.dao.getTripElevation(currentTripId);
                ElevationState restored = null;
                if (persisted != null && !persisted.closed && persisted.stateBlob != null && persisted.stateBlob.length != 0) {
                    // Restores the open trip's accumulator; any malformed or trailing data discards it.
                    try (DataInputStream input = new DataInputStream(new ByteArrayInputStream(persisted.stateBlob))) {
                        // A leading 1 is required, then 120 bytes of fields in this read order,
                        // 124 bytes in all; any trailing byte fails the final available check.
                        boolean validState = input.readInt() == 1;
                        if (validState) {
                            ElevationState state = new ElevationState(
                                    input.readLong(),
                                    input.readLong(),
                                    input.readLong(),
                                    input.readInt());
                            state.windowSize = input.readInt();
                            state.windowIndex = input.readInt();
                            // windowSize may be 0 to 5 and windowIndex 0 to 4, matching the five
                            // window slots read next.
                            validState = state.windowSize >= 0 && state.windowSize <= 5 && state.windowIndex >= 0 && state.windowIndex < 5;
                            if (validState) {
                                for (int index = 0; index < 5; index++) state.altitudeWindow[index] = input.readInt();
                                state.lastSampleWallMs = input.readLong();
                                state.lastSampleElapsedMs = input.readLong();
                                state.lastGpsWallMs = input.readLong();
                                state.minAltitude = input.readInt();
                                state.maxAltitude = input.readInt();
                                state.startAltitude = input.readInt();
                                state.lastAltitude = input.readInt();
                                state.ascent = input.readInt();
                                state.descent = input.readInt();
                                state.sampleCount = input.readInt();
                                state.gpsSampleCount = input.readInt();
                                state.rejectedCount = input.readInt();
                                state.gapCount = input.readInt();
                                restored = input.available() == 0 ? state : null;
                            }
                        }
                    } catch (IOException | RuntimeException ignored) {
                        restored = null;
                    }
                }
                // A missing, closed, empty or unreadable saved state starts a fresh accumulator
                // spanning the trip's current start and end times.
                this.elevationRecorder.accumulator = restored;
                if (restored == null) {
                    this.elevationRecorder.accumulator = new ElevationState(currentTripId, currentTrip.getStartWallMs(), currentTrip.getEndWallMs(), 1);
                }
            }
        } else if (this.elevationRecorder.accumulator != null && currentTrip != null) {
            // The end time follows the trip's end but is never set before the accumulator's own
            // start.
            this.elevationRecorder.accumulator.endWallMs = Math.max(this.elevationRecorder.accumulator.startWallMs, currentTrip.getEndWallMs());
            // When the same trip closes, its state is flushed as final and the recorder is reset
            // so the next trip starts clean.
            if (currentTrip.isClosed()) {
                if (this.elevationRecorder.accumulator != null) this.elevationRecorder.flush(true);
                this.elevationRecorder.accumulator = null;
                this.elevationRecorder.lastFlushMs = 0L;
                this.elevationRecorder.lastUpdateMs = 0L;
            } else if (snapshot != null && snapshot.wallTimeMs - this.elevationRecorder.lastUpdateMs >= 60_000L) {
                // An open trip's state is stored once 60 000 ms have passed, as the open segment
                // is, so that the trip list shows it and a restart resumes it.
                this.elevationRecorder.flush(false);
                this.elevationRecorder.lastUpdateMs = snapshot.wallTimeMs;
            }
        }
        // Runs on every call, even when the segment step was skipped, so the curve recorder sees
        // the session, or null, with each snapshot.
        ChargingSessionStateMachine chargingMachine = recorder.chargingMachine;
        ChargingSessionStateMachine.SessionSummary activeSession = chargingMachine == null ? null : chargingMachine.snapshot();
        this.chargeRecorder.onSnapshot(activeSession, snapshot);
    }

    /**
     * Each call does one replayRange call or handles one trip, then queues an AuthCheck built with
     * this task for the rest. A task that is not the current rebuildTask, or is no longer active,
     * is ignored. The history phase repeats until replayRange returns true. For scope all or trip,
     * one closed trip per step then has its elevation rebuilt from the GPS source and is counted
     * by outcome. Any throwable marks the task FAILED with its message and finish time.
     */
    public final void runRebuild(RebuildTask task) {
        if (task == rebuildTask && task.isActive()) {
            try {
                task.state = "RUNNING";
                if (!task.historyComplete) {
                    if (!task.progress.replayRange()) {
                        executor.execute(new AuthCheck(this, task, 1));
                        return;
                    }
                    task.historyComplete = true;
                }
                // Any other scope ends after the history phase with no elevation pass.
                if ("all".equals(task.scope) || "trip".equals(task.scope)) {
                    VehicleTelemetryRecorder recorder = segmentRecorder;
                    // The cursor fields advance this query past the trip just handled; both are
                    // updated from that trip below.
                    TripProjection trip = recorder.dao == null ? null : recorder.dao.getNextClosedTrip(task.fromWallMs, task.cursorSegmentId, task.cursorWallMs);
                    if (trip != null) {
                        task.cursorSegmentId = trip.getStartWallMs();
                        task.cursorWallMs = trip.getTripId();
                        task.candidateCount++;
                        // Outcomes not listed count only as candidates.
                        switch (elevationRecorder.rebuild(trip, gpsSource)) {
                            case UPDATED -> task.updatedCount++;
                            case NO_GPS -> task.preservedNoGpsCount++;
                            case FAILED -> task.failedCount++;
                            default -> {
                            }
                        }
                        executor.execute(new AuthCheck(this, task, 2));
                        return;
                    }
                }
                // Reached when no closed trip remains after the cursor, or when the scope skips
                // the elevation pass.
                task.state = "SUCCESS";
                task.succeeded = true;
                task.finishedAtMs = System.currentTimeMillis();
            } catch (Throwable throwable) {
                task.state = "FAILED";
                task.message = String.valueOf(throwable.getMessage());
                task.finishedAtMs = System.currentTimeMillis();
                AppUtils.logMessage("重算车辆历史投影失败:" + throwable);
            }
        }
    }

    /**
     * Reads the service data once and maps it into a snapshot. The raw charging fields become a
     * charging phase, speed and power level become a motion state, and gear becomes a gear group.
     * Cell voltages, temperatures and SOC are scaled to integer units. validMask records which
     * inputs were in range, because out-of-range inputs are still copied through unchanged.
     */
    public final VehicleDetailSnapshot buildSnapshot(long monotonicMs) {
        DiplusBYDData data = this.service.getData();
        // Wall time stamps the snapshot for storage; monotonicMs drives the 250 ms duplicate
        // window in onSnapshot.
        long wallMs = System.currentTimeMillis();
        int powerLevel = data.powerLevel;
        int gear = data.gear;
        double speed = data.currentSpeed;
        int rpm = data.engineSpeed;
        // AcListener keeps the AC's on/off state (1/0) in range, as condition item 77 reads it.
        int acPowerState = data.range;
        int rawStatus = data.speedUnit;
        int normalGun = data.drive;
        int dcGun = data.chargingBatteryState;
        double dcStatus = data.peak;
        double freq = data.average;
        double soc = data.elecPercentage;
        int fuelPercent = data.fuelPercentage;
        // The phase stays 0 unless rawStatus is 2 to 5. Inside that range the battery-state and
        // power fields win over normalGun: rawStatus 3, dcGun 2 and power 0 give phase 3, while
        // dcGun 20 with normalGun 4 gives phase 4. Any dcGun from 0 to 13 other than 1, 2 or 4
        // yields 1, and the last branch makes 1 the fallback.
        int normalizedChargingPhase = 0;
        if (rawStatus >= 2 && rawStatus <= 5) {
            // A finite charging power above 0.05 gives phase 2 whatever the battery state.
            if (dcGun == 1 || (Double.isFinite(dcStatus) && dcStatus > 0.05D)) {
                normalizedChargingPhase = 2;
            } else if (dcGun == 2) {
                normalizedChargingPhase = 3;
            } else if (dcGun == 4) {
                normalizedChargingPhase = 4;
            } else if (dcGun >= 0 && dcGun <= 13) {
                normalizedChargingPhase = 1;
            } else if (normalGun == 2) {
                normalizedChargingPhase = 2;
            } else if (normalGun == 3) {
                normalizedChargingPhase = 3;
            } else if (normalGun == 4) {
                normalizedChargingPhase = 4;
            } else if (rawStatus >= 2 && rawStatus <= 5) {
                normalizedChargingPhase = 1;
            }
        }
        // A finite absolute speed of 1 or more is moving (2); otherwise a positive power level
        // gives 1 and 0 or below gives 0. For example, speed 0.4 with power level 2 gives 1, and a
        // NaN speed falls through to the power level test.
        int motionState = Double.isFinite(speed) && Math.abs(speed) >= 1.0D ? 2 : powerLevel <= 0 ? 0 : 1;
        double externalCharging = data.externalChargingPower;
        int cellVoltageHighMv = toThousandths(data.cellVoltageHigh);
        int cellVoltageLowMv = toThousandths(data.cellVoltageLow);
        int batteryTempHighDeciC = toTenths(data.batteryTempHigh);
        int batteryTempLowDeciC = toTenths(data.batteryTempLow);
        // SOC in tenths of a percent, so 57.34 rounds to 573; a non-finite or out-of-range SOC
        // gives -1, which is stored as 0 below with mask bit 4096 clear.
        int socPermille = !Double.isFinite(soc) || soc < 0.0D || soc > 100.0D
                ? -1
                : (int) Math.round(soc * 10.0D);
        boolean socPrecise = data.socPrecise;
        double packVoltage = data.batteryPackVoltage;
        double packCurrent = data.batteryPackCurrent;
        int batterySoh = data.batterySoh;
        int cellCount = data.batteryCellCount;
        int availablePower = data.batteryAvailablePower;
        // Bit mask of the values that were valid when the snapshot was taken.
        long flags = 0L;
        // Each bit marks one input as usable. If only power level, SOC and the derived permille
        // are valid, the mask is 1 | 4 | 4096 = 4101.
        if (powerLevel >= 0) flags |= 1L;
        if (rpm != Integer.MIN_VALUE) flags |= 2L;
        if (Double.isFinite(soc) && soc >= 0.0D && soc <= 100.0D) flags |= 4L;
        if (fuelPercent >= 0 && fuelPercent <= 100) flags |= 8L;
        if (dcGun >= 0 && dcGun <= 13) flags |= 16L;
        if (Double.isFinite(dcStatus) && dcStatus >= 0.0D) flags |= 32L;
        if (Double.isFinite(freq) && freq >= 0.0D) flags |= 64L;
        if (socPrecise) flags |= 128L;
        if (Double.isFinite(packVoltage) && packVoltage > 0.0D) flags |= 256L;
        if (Double.isFinite(packCurrent)) flags |= 512L;
        if (batterySoh >= 0 && batterySoh <= 100) flags |= 1024L;
        if (cellCount > 0 || availablePower >= 0) flags |= 2048L;
        if (socPermille >= 0) flags |= 4096L;
        // Cell voltages count only when both are positive and high is at least low; toThousandths
        // maps unusable values to 0, which fails this test.
        if (cellVoltageHighMv > 0 && cellVoltageLowMv > 0 && cellVoltageHighMv >= cellVoltageLowMv) flags |= 8192L;
        // toTenths returns Integer.MIN_VALUE for unusable temperatures, which fails the -400
        // floor.
        if (batteryTempHighDeciC > -400 && batteryTempLowDeciC > -400 && batteryTempHighDeciC >= batteryTempLowDeciC) flags |= 16384L;
        VehicleDetailSnapshot.Builder builder = VehicleDetailSnapshot.builder();
        builder.wallTimeMs = wallMs;
        builder.elapsedTimeMs = monotonicMs;
        builder.powerLevel = powerLevel;
        int gearValue = builder.gear = gear;
        builder.motionState = motionState;
        int gearGroup;
        // Gears 1 to 3 keep their value, 4 to 6 share group 4, and anything else is 0.
        switch (gearValue) {
            case 1:
                gearGroup = 1;
                break;
            case 2:
                gearGroup = 2;
                break;
            case 3:
                gearGroup = 3;
                break;
            case 4:
            case 5:
            case 6:
                gearGroup = 4;
                break;
            default:
                gearGroup = 0;
                break;
        }
        builder.gearGroup = gearGroup;
        builder.chargingPhase = normalizedChargingPhase;
        builder.engineRunning = rpm > 0;
        builder.acOn = acPowerState > 0;
        builder.speed = speed;
        builder.engineSpeed = rpm;
        builder.acPowerState = acPowerState;
        builder.soc = soc;
        builder.socPrecise = data.socPrecise;
        builder.fuelPercent = fuelPercent;
        builder.mileage = data.totalMileage;
        // evMileage is scaled by 10, while mileage is copied as is.
        builder.evMileage = data.evMileage * 10;
        builder.totalElecCon = data.totalElecCon;
        builder.totalFuelCon = data.totalFuelCon;
        // Both external charging fields get the same instantaneous value.
        builder.externalChargingTotal = builder.externalChargingPower = externalCharging;
        builder.chargingGunState = rawStatus;
        builder.chargingWorkState = normalGun;
        builder.chargingBatteryState = dcGun;
        builder.chargingPower = dcStatus;
        builder.chargingCapacity = freq;
        // Carries the charge tracker's current counter range, which onSnapshot sets to null when
        // the charging session changes.
        builder.diagnosticCharge = chargeSessionTracker.chargeRange;
        builder.batteryPackVoltage = data.batteryPackVoltage;
        builder.batteryPackCurrent = data.batteryPackCurrent;
        builder.batterySoh = data.batterySoh;
        builder.batteryCellCount = data.batteryCellCount;
        builder.batteryAvailablePower = data.batteryAvailablePower;
        builder.cellVoltageHighMv = cellVoltageHighMv;
        builder.cellVoltageLowMv = cellVoltageLowMv;
        builder.batteryTempHighDeciC = batteryTempHighDeciC;
        builder.batteryTempLowDeciC = batteryTempLowDeciC;
        builder.socPermille = Math.max(0, socPermille);
        builder.validMask = flags;
        // Tags the snapshot with the generation of the start that is current when it is built.
        builder.sourceGeneration = taskIdSeq.get();
        return builder.build();
    }

    /**
     * Rounds to tenths, so 25.46 becomes 255 and -3.04 becomes -30; non-finite or int-overflowing
     * inputs give Integer.MIN_VALUE as the invalid marker.
     */
    public static int toTenths(double value) {
        if (!Double.isFinite(value)) return Integer.MIN_VALUE;
        long scaled = Math.round(value * 10.0D);
        return scaled < Integer.MIN_VALUE || scaled > Integer.MAX_VALUE ? Integer.MIN_VALUE : (int) scaled;
    }

    /**
     * Rounds to thousandths, so 4.1875 becomes 4188; zero, negative, non-finite or overflowing
     * inputs give 0.
     */
    public static int toThousandths(double value) {
        return !Double.isFinite(value) || value <= 0.0D
                ? 0
                : Math.round(value * 1000.0D) > Integer.MAX_VALUE
                    ? 0
                    : (int) Math.round(value * 1000.0D);
    }

    /**
     * Loads energyRecorder's saved state once. Unless the store is idle with a nonzero power
     * level, it then builds a point from auxiliary battery voltage, the consumption counter, SOC,
     * camera and sentry state, and hands the point over. Curves are persisted on every call while
     * storage is available, even when no point was made. Any exception is logged and swallowed, so
     * the rest of onSnapshot still runs.
     */
    public final void saveSolteTecPoint(VehicleDetailSnapshot snapshot) {
        try {
            if (!this.initialized) {
                this.energyRecorder.restore();
                this.initialized = true;
            }
            SolteTecStore store = this.energyRecorder;
            int powerLevel = snapshot.powerLevel;
            boolean powerAttached;
            // With no segment and no pending session, a nonzero power level records nothing, and a
            // positive one is remembered in pendingState. Points therefore flow while a segment or
            // pending session exists, or at power level 0.
            if (store.segment == null && store.pendingSession == null && powerLevel != 0) {
                if (powerLevel > 0) {
                    store.pendingState = powerLevel;
                }
                powerAttached = false;
            } else {
                powerAttached = true;
            }
            if (powerAttached) {
                DiplusBYDDataByApi batteryStatus = this.service.getData();
                SolteTecPoint point = new SolteTecPoint();
                point.wallMs = snapshot.wallMs;
                double auxVoltage = batteryStatus.auxBatteryVoltage;
                long voltageSinceMs = batteryStatus.auxBatteryVoltageSinceMs;
                // Voltage is kept only when its reading time is known and not later than this
                // snapshot and it lies within 5 to 20 V; 12.6 V becomes 12600 mV.
                if (voltageSinceMs > 0L && snapshot.elapsedMs >= voltageSinceMs && auxVoltage >= 5.0D && auxVoltage <= 20.0D) {
                    point.voltageMv = (int) Math.round(1000.0D * auxVoltage);
                }
                // -1 marks the consumption counter as not yet valid for this snapshot.
                point.counterKwh = batteryStatus.statisticUpdateTime > 0L && snapshot.elapsedMs >= batteryStatus.statisticUpdateTime ? snapshot.totalElecCon : -1.0D;
                point.soc = snapshot.soc;
                int cameraAge = FanoutManager.getFrameAge(FanoutManager.instance);
                int sentryCameraAge = FanoutManager.getFrameAge(null);
                // 1 when either frame age equals 1, else 0 when both are non-negative, else -1.
                point.camera = cameraAge != 1 && sentryCameraAge != 1 ? (cameraAge >= 0 && sentryCameraAge >= 0 ? (byte)0 : (byte)(-1)) : (byte)1;
                point.sentry = this.service.sentry.state != 0 && this.service.sentry.recorder != null ? (byte)1 : (byte)0;
                point.plugged = snapshot.chargingPhase != 0;
                // Flag 2 marks a measured voltage below the lower of the low-voltage setting and
                // 12. A setting of 13 is capped at 12, so 11.8 V is flagged and 12.1 V is not.
                if (point.voltageMv > 0 && auxVoltage < Math.min(this.service.settings.lowVoltage, 12)) {
                    point.flags |= 2;
                }
                this.energyRecorder.onPoint(snapshot.powerLevel, snapshot.elapsedMs, point);
            }
            if (this.storageAvailable) {
                this.energyRecorder.persistCurves(this.segmentRecorder.dao);
            }
        } catch (Exception e) {
            AppUtils.logMessage("保存熄火记录失败:" + e);
        }
    }

    /**
     * The energy store and the charge signal resolver see every snapshot, duplicates included, and
     * the SOC baseline is then pushed to the trip tracker. Only snapshots that pass the duplicate
     * filter are stored, either directly or, while storage is unavailable, through the spool and
     * the deferred queue.
     */
    public final void onSnapshot(VehicleDetailSnapshot snapshot, boolean allowDedup) {
        this.saveSolteTecPoint(snapshot);
        ChargeCurveRecorder tracker = chargeSessionTracker;
        ChargeSignalResolver.ChargeSignal signal = tracker.signalResolver.update(snapshot);
        // A new charging session gets a fresh trigger id and drops the old counter range, and a
        // ServiceActionRunner is queued on the service's background queue.
        if (signal.sessionChanged) {
            long triggerId = ++tracker.lastTick;
            tracker.chargeRange = null;
            P2000Service owner = tracker.access.service;
            ServiceActionRunner action = new ServiceActionRunner(owner, 22);
            owner.backgroundQueue.submit(action::run);
            // Counts as paused when the engine is off, speed is not positive (NaN included) and
            // the resolver does not suppress it. An idle check is then scheduled 12 000 ms past
            // the tracker's clock, flagged live-paused only when not charging.
            boolean paused = !snapshot.engineRunning && !(snapshot.speed > 0.0D) && !signal.suppressPause;
            if (paused) {
                boolean livePaused = !signal.charging;
                tracker.scheduleIdleCheck(triggerId, 0, tracker.clock.getAsLong() + 12_000L, livePaused);
            }
        }

        // True when powered off with sentry active and its recorder present; it is passed with SOC
        // as the pending baseline.
        boolean solteTecMode = snapshot.powerLevel <= 0 && service.sentry.state != 0 && service.sentry.recorder != null;
        double currentSoc = snapshot.soc;

        try {
            // The cast throws if host is not a MultiTaskRunner with a TripTracker target; the
            // catch logs the error and processing continues. The tracker is locked while its
            // pending value is set.
            TripTracker trip = (TripTracker) ((MultiTaskRunner) host).target;
            synchronized (trip) {
                trip.primaryWriter.setPendingElecPercent(currentSoc, solteTecMode);
            }
        } catch (Throwable throwable) {
            AppUtils.logMessage("更新哨兵耗电基准失败:" + throwable);
        }

        // Drops a snapshot identical to the previous one received within 250 ms.
        VehicleDetailSnapshot previous = lastSnapshot;
        // Only non-forced refreshes pass allowDedup. The gap uses elapsed time, and wall time and
        // sourceGeneration are left out of the comparison, so elapsed 10 000 then 10 200 with
        // equal fields drops the second snapshot.
        if (allowDedup && previous != null && snapshot.elapsedTimeMs - previous.elapsedTimeMs < 250L && previous.powerLevel == snapshot.powerLevel
                && previous.gear == snapshot.gear
                && previous.motionState == snapshot.motionState
                && previous.gearGroup == snapshot.gearGroup
                && previous.chargingPhase == snapshot.chargingPhase
                && previous.engineRunning == snapshot.engineRunning
                && previous.acOn == snapshot.acOn
                && Double.compare(previous.speed, snapshot.speed) == 0
                && previous.engineSpeed == snapshot.engineSpeed
                && previous.acPowerState == snapshot.acPowerState
                && Double.compare(previous.soc, snapshot.soc) == 0
                && previous.socPrecise == snapshot.socPrecise
                && Double.compare(previous.fuelPercent, snapshot.fuelPercent) == 0
                && Double.compare(previous.mileage, snapshot.mileage) == 0
                && Double.compare(previous.evMileage, snapshot.evMileage) == 0
                && Double.compare(previous.totalElecCon, snapshot.totalElecCon) == 0
                && Double.compare(previous.totalFuelCon, snapshot.totalFuelCon) == 0
                && Double.compare(previous.externalChargingPower, snapshot.externalChargingPower) == 0
                && Double.compare(previous.externalChargingTotal, snapshot.externalChargingTotal) == 0
                && previous.chargingGunState == snapshot.chargingGunState
                && previous.chargingWorkState == snapshot.chargingWorkState
                && previous.chargingBatteryState == snapshot.chargingBatteryState
                && Double.compare(previous.chargingPower, snapshot.chargingPower) == 0
                && Double.compare(previous.chargingCapacity, snapshot.chargingCapacity) == 0
                && Double.compare(previous.batteryPackVoltage, snapshot.batteryPackVoltage) == 0
                && Double.compare(previous.batteryPackCurrent, snapshot.batteryPackCurrent) == 0
                && previous.batterySoh == snapshot.batterySoh
                && previous.batteryCellCount == snapshot.batteryCellCount
                && previous.batteryAvailablePower == snapshot.batteryAvailablePower
                && Objects.equals(previous.diagnosticCharge, snapshot.diagnosticCharge)
                && previous.cellVoltageHighMv == snapshot.cellVoltageHighMv
                && previous.cellVoltageLowMv == snapshot.cellVoltageLowMv
                && previous.batteryTempHighDeciC == snapshot.batteryTempHighDeciC
                && previous.batteryTempLowDeciC == snapshot.batteryTempLowDeciC
                && previous.socPermille == snapshot.socPermille) {
            return;
        }

        // Set before the storage branch, so a deferred snapshot also becomes the base for the next
        // duplicate check.
        lastSnapshot = snapshot;
        if (!storageAvailable) {
            // Each deferred snapshot goes both to the disk spool and to the in-memory queue. The
            // queue keeps the newest 4096: the 4097th pushes out the first and makes deferredCount
            // 1.
            snapshotBuffer.append(snapshot);
            boolean drop = deferredSnapshots.size() >= 4096;
            if (drop) {
                deferredSnapshots.removeFirst();
            }
            deferredSnapshots.addLast(snapshot);
            if (drop) {
                deferredCount++;
            }
        } else {
            processSnapshot(snapshot);
        }
    }

    /**
     * Replays snapshots spooled while storage was unavailable, then the deferred in-memory queue,
     * then deletes the spool files and clears the spool's bookkeeping. Records are read from each
     * file in listing order, and records verified before any damage are kept. They are replayed
     * unless the memory queue is shown to cover them.
     */
    public final void restoreFromBuffer() {
        SnapshotSpool buffer = snapshotBuffer;
        ArrayList<VehicleDetailSnapshot> snapshots = new ArrayList<>();
        boolean partialTail = false;
        for (File file : buffer.listSpoolFiles()) {
            try (DataInputStream input = new DataInputStream(
                    new BufferedInputStream(new FileInputStream(file)))) {
                // Spool file header: magic, format version, base value for the records.
                if (input.readInt() != 1146504019 || input.readInt() != 1) {
                    // A file with a bad header or a non-positive base is skipped whole, but later
                    // files are still read.
                    partialTail = true;
                    continue;
                }
                long baseMs = input.readLong();
                if (baseMs <= 0L) {
                    partialTail = true;
                    continue;
                }
                // Records: 32-bit length, payload, CRC32 of the payload.
                while (true) {
                    // The first length byte comes from read(), so a clean end of file ends the
                    // loop without flagging a partial tail.
                    int marker = input.read();
                    if (marker < 0) break;
                    int length;
                    try {
                        // Big-endian length, so bytes 00 00 01 2C give 300; a length outside 1 to
                        // 4096 stops reading this file.
                        long recordLength = (long) marker << 24
                                | (long) input.readUnsignedByte() << 16
                                | input.readUnsignedByte() << 8
                                | input.readUnsignedByte();
                        if (recordLength <= 0 || recordLength > 4096) {
                            partialTail = true;
                            break;
                        }
                        length = (int) recordLength;
                    } catch (EOFException error) {
                        partialTail = true;
                        break;
                    }
                    byte[] payload = new byte[length];
                    int expectedChecksum;
                    try {
                        input.readFully(payload);
                        expectedChecksum = input.readInt();
                    } catch (EOFException error) {
                        partialTail = true;
                        break;
                    }
                    CRC32 checksum = new CRC32();
                    checksum.update(payload);
                    // CRC32's value is cast to int to match the stored signed int; a mismatch
                    // stops this file but keeps the records read before it.
                    if ((int) checksum.getValue() != expectedChecksum) {
                        partialTail = true;
                        break;
                    }
                    // Decoded relative to the file's base value.
                    snapshots.add(SnapshotSpool.decodeSnapshot(baseMs, payload));
                }
            } catch (IOException | RuntimeException error) {
                partialTail = true;
            }
        }
        // 0 when nothing was recovered, which skips replay below.
        long firstSnapshotWallMs = snapshots.isEmpty() ? 0L : snapshots.get(0).wallMs;
        if (partialTail) {
            AppUtils.logMessage("充电恢复暂存尾部不完整，已回放校验通过的数据");
        }
        // The spool is skipped when the in-memory queue already covers it completely.
        boolean skipReplay = firstSnapshotWallMs <= 0L || deferredCount == 0L
                && !deferredSnapshots.isEmpty() && deferredSnapshots.peekFirst().wallMs <= firstSnapshotWallMs;
        // Starts at the minimum so the first recovered snapshot is always replayed.
        long replayCutoffMs = Long.MIN_VALUE;
        if (!skipReplay) {
            for (VehicleDetailSnapshot snapshot : snapshots) {
                // Replays in non-decreasing wall order only: for wall times 100, 200, 150, 300,
                // the 150 is skipped and the cutoff ends at 300.
                if (snapshot.wallMs >= replayCutoffMs) {
                    processSnapshot(snapshot);
                    replayCutoffMs = snapshot.wallMs;
                }
            }
        }
        // Deferred snapshots strictly newer than the cutoff are processed next; when replay was
        // skipped the cutoff is still the minimum, so the whole queue runs.
        drainDeferred(replayCutoffMs);
        // The spool is deleted whether or not replay ran; a failed delete is only logged.
        for (File file : buffer.listSpoolFiles()) {
            if (!file.delete()) AppUtils.logMessage("删除充电恢复暂存失败:" + file);
        }
        buffer.pendingFile = null;
        buffer.lastElapsedMs = 0L;
        buffer.lastGeneration = 0L;
        buffer.lastChargingPhase = -1;
        buffer.spooling = false;
        buffer.spoolBytes = -1L;
        buffer.overflowCount = 0L;
    }

    @Override
    public final String deleteGpsHistory(long cutoffTimeMs) {
        if (!storageAvailable) {
            return "{\"success\":false,\"msg\":\"storage unavailable\"}";
        }
        if (!(cutoffTimeMs > 0L && cutoffTimeMs <= System.currentTimeMillis())) {
            return "{\"success\":false,\"msg\":\"invalid cutoff\"}";
        }
        return (String) runWithTimeout("{\"success\":false,\"msg\":\"gps history unavailable\"}", new ActionClick(this, cutoffTimeMs, 0));
    }

    /**
     * Does nothing while already running. The deferred state is cleared and the generation bumped
     * before anything is queued, so both start tasks run on the single thread ahead of the forced
     * refresh queued below.
     */
    public final synchronized void start() {
        if (running) return;
        running = true;
        DiplusBYDDataByApi data = service.getData();
        storageState = data.powerLevel;
        // Power level 0 at start means storage is unavailable; any other value, negatives
        // included, counts as available.
        storageAvailable = storageState != 0;
        final boolean initAvailable = this.storageAvailable;
        deferredTasks.clear();
        pendingCount = 0L;
        deferredSnapshots.clear();
        deferredCount = 0L;
        refreshPending.set(false);
        final long initTaskId = this.taskIdSeq.incrementAndGet();
        executor.execute(new ActionFilter(this, 3));
        executor.execute(new ActionTask(this, initAvailable, initTaskId));
        data.registerListener(dataListener);
        updateRecording(service.settings.recordGpsTrack);
        enqueueRefresh(true);
        // Each tick first fires one period after start: 60 000 ms for the slow tick and 10 000 ms
        // for the fast one.
        slowTickFuture = executor.scheduleAtFixedRate(new ActionFilter(this, 4), 60000L, 60000L, TimeUnit.MILLISECONDS);
        fastTickFuture = executor.scheduleAtFixedRate(new ActionFilter(this, 5), 10000L, 10000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Does nothing when already stopped. Ticks and any pending rebuild are cancelled without
     * interrupting running tasks, the listener is unregistered, and stop then waits up to 10 s for
     * a final ElectricAdvisor step on the worker. The executor stays alive; close shuts it down.
     */
    public final synchronized void stop() {
        if (!running) return;
        running = false;
        recordingEnabled = false;
        storageState = -1;
        if (slowTickFuture != null) {
            slowTickFuture.cancel(false);
            slowTickFuture = null;
        }
        if (fastTickFuture != null) {
            fastTickFuture.cancel(false);
            fastTickFuture = null;
        }
        cancelPendingRebuild();
        service.getData().unregisterListener(dataListener);
        runWithTimeout(Boolean.FALSE, new ElectricAdvisor(this, 1));
    }

    @Override
    public final String startCleanup(long cutoffTimeMs) {
        if (!storageAvailable) {
            return "{\"success\":false,\"msg\":\"storage unavailable\"}";
        }
        if (!(cutoffTimeMs > 0L && cutoffTimeMs <= System.currentTimeMillis())) {
            return "{\"success\":false,\"msg\":\"invalid cutoff\"}";
        }
        CleanupTask task;
        synchronized (cleanupLock) {
            if (hasActiveCleanup()) {
                return GsonFactory.getInstance().toJson(CleanupTask.toMap(cleanupTask, true));
            }
            task = new CleanupTask(cleanupSeq.incrementAndGet(), cutoffTimeMs);
            cleanupTask = task;
        }
        executor.execute(new androidx.camera.core.impl.e(this, task, cutoffTimeMs, 7));
        return GsonFactory.getInstance().toJson(CleanupTask.toMap(task, !"FAILED".equals(task.state)));
    }

    /**
     * Runs the action and logs any throwable, Errors included, prefixed by description; nothing is
     * rethrown.
     */
    public static void runSafely(IoAction ioRunnable, String description) {
        try {
            ioRunnable.run();
        } catch (Throwable throwable) {
            AppUtils.logMessage(description + ":" + throwable);
        }
    }

    /**
     * Uses GSON with its field exclusions, unlike the cleanup replies, which use GsonFactory.
     */
    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    @Override
    public final String getSegmentDetail(long id) {
        if (!storageAvailable) {
            return "{}";
        }
        return (String) runWithTimeout("{}", new ActionClick(this, id, 3));
    }

    @Override
    public final String getBatterySeries(int maxPoints, int resolution, long sessionId, long fromMs) {
        if (storageAvailable && sessionId > 0L) {
            return (String) runWithTimeout("{\"seriesAvailable\":false,\"voltagePoints\":[],\"temperaturePoints\":[]}",
                    new SeriesQuery(this, sessionId, maxPoints, fromMs, resolution, 0));
        }
        return "{\"seriesAvailable\":false,\"voltagePoints\":[],\"temperaturePoints\":[]}";
    }

    @Override
    public final String getPowerSeries(int maxPoints, int resolution, long sessionId, long fromMs) {
        if (storageAvailable && sessionId > 0L) {
            return (String) runWithTimeout("{\"seriesAvailable\":false,\"points\":[]}", new SeriesQuery(this, sessionId, maxPoints, fromMs, resolution, 1));
        }
        return "{\"seriesAvailable\":false,\"points\":[]}";
    }

    @Override
    public final String getCapacityEstimate() {
        if (!storageAvailable) {
            return "{\"estimatedUsableCapacityKwh\":0,\"confidence\":\"NONE\"}";
        }
        return (String) runWithTimeout("{\"estimatedUsableCapacityKwh\":0,\"confidence\":\"NONE\"}", new ElectricAdvisor(this, 4));
    }

    @Override
    public final String rebuildTripHistory(long fromWallMs, String scope) {
        if (!storageAvailable) {
            return "{\"success\":false,\"msg\":\"storage unavailable\"}";
        }
        return (String) runWithTimeout("{\"success\":false,\"msg\":\"cannot start rebuild\"}", new RebuildScopeTask(this, scope, fromWallMs));
    }

    @Override
    public final String getSessionDetail(long id) {
        if (!storageAvailable) {
            return "{}";
        }
        return (String) runWithTimeout("{}", new ActionClick(this, id, 2));
    }

    @Override
    public final String listRecordsBetween(int limit, long fromMs, long toMs) {
        if (!storageAvailable) {
            return "[]";
        }
        return (String) runWithTimeout("[]", new RangeQuery(limit, 1, fromMs, toMs, this));
    }

    // Runs the call on the worker thread and returns the fallback on failure or after 10 s.
    public final Object runWithTimeout(Object fallback, Callable callable) {
        // A call from the worker thread runs inline. Submitting to the single-thread executor and
        // waiting would block until the timeout, because the queued callable cannot start while
        // its own thread waits.
        if (Thread.currentThread() == workerThread) {
            try {
                return callable.call();
            } catch (Throwable throwable) {
                AppUtils.logMessage("遥测调用失败:" + throwable);
                return fallback;
            }
        }
        try {
            // A timeout leaves the submitted callable queued or running; only the caller stops
            // waiting.
            return executor.submit(callable).get(10L, TimeUnit.SECONDS);
        } catch (InterruptedException error) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
            return fallback;
        } catch (ExecutionException | TimeoutException | RuntimeException error) {
            AppUtils.logMessage("遥测调用失败:" + error);
            return fallback;
        }
    }

    @Override
    public final String getCleanupStatus(long taskId) {
        CleanupTask task = cleanupTask;
        if (task == null || task.taskId != taskId) return "{\"success\":false,\"msg\":\"cleanup task not found\"}";
        return GsonFactory.getInstance().toJson(CleanupTask.toMap(task, !"FAILED".equals(task.state)));
    }

    /**
     * Synchronized with start and stop, which share the future fields.
     */
    public final synchronized void cancelPendingRebuild() {
        if (pendingRebuildFuture != null) {
            pendingRebuildFuture.cancel(false);
            pendingRebuildFuture = null;
        }
    }

    /**
     * Empties the deferred queue, processing only snapshots with a wall time strictly after
     * cutoffWallMs.
     */
    public final void drainDeferred(long cutoffWallMs) {
        while (!deferredSnapshots.isEmpty()) {
            VehicleDetailSnapshot snapshot = deferredSnapshots.peekFirst();
            if (snapshot.wallMs > cutoffWallMs) {
                processSnapshot(snapshot);
            }
            deferredSnapshots.removeFirst();
        }
    }

    @Override
    public final void close() {
        stop();
        ScheduledThreadPoolExecutor current = executor;
        current.shutdown();
        try {
            if (!current.awaitTermination(5, TimeUnit.SECONDS)) {
                current.shutdownNow();
            }
        } catch (InterruptedException error) {
            Thread.currentThread().interrupt();
            current.shutdownNow();
        }
    }

    /**
     * Reads the volatile field once, so both state checks apply to the same task.
     */
    public final boolean hasActiveCleanup() {
        CleanupTask task = cleanupTask;
        return task != null && ("QUEUED".equals(task.state) || "RUNNING".equals(task.state));
    }

    @Override
    public final String listChargingSessions(int limit, long beforeMs) {
        if (!storageAvailable) {
            return "[]";
        }
        return (String) runWithTimeout("[]", new ClickAction(this, beforeMs, limit, 1));
    }

    @Override
    public final String listSolteTecEvents(int limit, long beforeMs) {
        if (!storageAvailable) {
            return "[]";
        }
        return (String) runWithTimeout("[]", new ClickAction(this, beforeMs, limit, 3));
    }

    @Override
    public final String getRebuildStatus(long taskId) {
        return (String) runWithTimeout("{\"success\":false,\"msg\":\"rebuild unavailable\"}", new ActionClick(this, taskId, 1));
    }

    /**
     * A forced refresh builds its snapshot on the calling thread at once and queues it with
     * deduplication off, so each call queues its own. Otherwise at most one refresh is pending:
     * the flag is cleared when the task starts, before the data is read, so a change that arrives
     * during the build queues another.
     */
    public final void enqueueRefresh(boolean forceRecord) {
        if (!running) {
            return;
        }
        if (forceRecord) {
            VehicleDetailSnapshot snapshot = buildSnapshot(SystemClock.elapsedRealtime());
            executor.execute(() -> onSnapshot(snapshot, false));
            return;
        }
        if (refreshPending.compareAndSet(false, true)) {
            executor.execute(() -> {
                refreshPending.set(false);
                onSnapshot(buildSnapshot(SystemClock.elapsedRealtime()), true);
            });
        }
    }

    @Override
    public final String getActiveSession() {
        if (!storageAvailable) {
            return "null";
        }
        return (String) runWithTimeout("null", new ElectricAdvisor(this, 3));
    }

    /**
     * The requested flag is stored only while running. The trace is enabled only when the power
     * level seen at start (or at the last storage resume) was positive.
     */
    public final void updateRecording(boolean value) {
        recordingEnabled = running && value;
        boolean enable = recordingEnabled && storageState > 0;
        // Passes both the effective state and the raw request to the toggle task on the worker.
        executor.execute(new GpsTraceToggleTask(this, enable, value));
        // The logic host subscribes the location signal (1005) the recording takes while the switch is on.
        PersistentLogicHost logic = service.persistentHost;
        // Posted to the logic host's main handler, not run on this worker.
        if (logic != null) logic.mainHandler.post(() -> logic.updateActiveIds(false));
    }

    @Override
    public final String listSegments(int limit, long beforeMs) {
        if (!storageAvailable) {
            return "[]";
        }
        return (String) runWithTimeout("[]", new ClickAction(this, beforeMs, limit, 4));
    }

    @Override
    public final String status() {
        return (String) runWithTimeout("{\"available\":false}", new ElectricAdvisor(this, 2));
    }

    @Override
    public final String listTrips(int limit, long beforeMs) {
        if (!storageAvailable) {
            return "[]";
        }
        return (String) runWithTimeout("[]", new ClickAction(this, beforeMs, limit, 2));
    }

    /**
     * Empty marker type; the constructor stores the MultiTaskRunner here, and onSnapshot casts it
     * back.
     */
    public interface HostCallback {
    }

    /**
     * State of one cleanup job; the volatile fields let status calls on other threads see updates
     * made elsewhere.
     */
    public static final class CleanupTask {
        public volatile long startedAtMs;
        public volatile long finishedAtMs;
        public volatile Object result;
        public volatile String state = "QUEUED";
        public volatile String message = "";
        public final long taskId;
        public final long cutoffTimeMs;

        /**
         * Builds the reply in a fixed key order; result appears only when set, and the caller
         * chooses success.
         */
        public static LinkedHashMap<String, Object> toMap(CleanupTask task, boolean success) {
            LinkedHashMap<String, Object> response = new LinkedHashMap<>();
            response.put("success", success);
            response.put("taskId", task.taskId);
            response.put("cutoffTimeMs", task.cutoffTimeMs);
            response.put("state", task.state);
            response.put("message", task.message);
            response.put("startedAtMs", task.startedAtMs);
            response.put("finishedAtMs", task.finishedAtMs);
            if (task.result != null) {
                response.put("result", task.result);
            }
            return response;
        }

        public CleanupTask(long taskId, long cutoffTimeMs) {
            this.taskId = taskId;
            this.cutoffTimeMs = cutoffTimeMs;
        }
    }

    /**
     * Action that may throw the checked exceptions runSafely absorbs.
     */
    public interface IoAction {
        void run() throws RemoteException, IOException, ClassNotFoundException;
    }

    /**
     * Progress of one rebuild. Cursor and counter fields are plain, while state, message, finish
     * time and success are volatile for status readers. cursorSegmentId starts at -1 and
     * cursorWallMs at 0.
     */
    public static final class RebuildTask {
        public volatile boolean succeeded;
        public volatile long finishedAtMs;
        public boolean historyComplete;
        public long cursorWallMs;
        public long candidateCount;
        public long updatedCount;
        public long preservedNoGpsCount;
        public long failedCount;
        public final long startedAtMs = System.currentTimeMillis();
        public volatile String state = "QUEUED";
        public volatile String message = "";
        public long cursorSegmentId = -1L;
        public final long taskId;
        public final String scope;
        public final long fromWallMs;
        public final VehicleTelemetryRecorder.SegmentReplay progress;

        /**
         * success is true while the task is queued or running and after it succeeds, and false
         * once it has ended any other way.
         */
        public static LinkedHashMap<String, Object> toMap(RebuildTask task) {
            LinkedHashMap<String, Object> response = new LinkedHashMap<>();
            response.put("success", task.succeeded || task.isActive());
            response.put("taskId", task.taskId);
            response.put("scope", task.scope);
            response.put("fromWallMs", task.fromWallMs);
            response.put("state", task.state);
            response.put("message", task.message);
            response.put("startedAtMs", task.startedAtMs);
            response.put("finishedAtMs", task.finishedAtMs);
            // Copies the replay progress map and adds the four elevation counters to it.
            LinkedHashMap<String, Object> progress = new LinkedHashMap<>(task.progress.toMap());
            progress.put("elevationCandidateCount", task.candidateCount);
            progress.put("elevationUpdatedCount", task.updatedCount);
            progress.put("elevationPreservedNoGpsCount", task.preservedNoGpsCount);
            progress.put("elevationFailedCount", task.failedCount);
            response.put("progress", progress);
            return response;
        }

        public RebuildTask(long taskId, String scope, long fromWallMs, VehicleTelemetryRecorder.SegmentReplay progress) {
            this.taskId = taskId;
            this.scope = scope;
            this.fromWallMs = fromWallMs;
            this.progress = progress;
        }

        /**
         * QUEUED and RUNNING count as active; runRebuild does no more work for a task once it
         * leaves them.
         */
        public final boolean isActive() {
            return "QUEUED".equals(state) || "RUNNING".equals(state);
        }
    }
}
