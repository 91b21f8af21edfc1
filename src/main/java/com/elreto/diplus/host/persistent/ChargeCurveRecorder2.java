/*
 * Records charging-session diagnostics from a stream of vehicle snapshots. onSnapshot is called
 * once per snapshot with the lifecycle's current session. On a session change it seals the
 * previous curve file, then flushes and trims. It then rebuilds state for the new session from the
 * DAO row and from the spool's .open and tail files. While a snapshot is in charging phase 2, it
 * takes at most one sample per 10 s of elapsed time, folds it into the SessionStats held in
 * currentSummary, and appends it to the spool's pending list. Every 60 s of wall time the tail is
 * written, the summary row is saved through flushSummary, and trimStorage keeps total curve bytes
 * bounded.
 */
package com.elreto.diplus.host.persistent;

import app.battery.CurveSample;
import app.battery.SampleCodec;
import app.telemetry.db.TelemetryDao;
import com.elreto.diplus.db.telemetry.ChargingDiagnosticSummary;
import com.elreto.logic.telemetry.vehicle.ChargingSessionStateMachine;
import com.elreto.logic.telemetry.vehicle.VehicleDetailSnapshot;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChargeCurveRecorder2 {
    /**
     * Minimum gap between samples, measured on the snapshot's elapsed clock rather than wall time;
     * at this rate the spool's 180-sample run limit below spans 30 minutes, the same as its time
     * limit.
     */
    private static final long SAMPLE_INTERVAL_MS = 10000;
    /**
     * Wall-clock period between tail writes, summary flushes and storage trims while charging.
     */
    private static final long SUMMARY_INTERVAL_MS = 60000;
    /**
     * Trimming starts only once the DAO's sum of curve file bytes exceeds 256 MiB and then runs
     * down to 224 MiB, so the 32 MiB gap stops each small write from triggering another trim.
     */
    private static final long STORAGE_TRIM_THRESHOLD_BYTES = 256L * 1024L * 1024L;
    private static final long STORAGE_TRIM_TARGET_BYTES = 224L * 1024L * 1024L;

    public final VehicleTelemetryRecorder recorder;
    public final ChargeCurveSpool spool;
    /**
     * Session whose samples are being recorded, 0 meaning none; it can differ from
     * spool.sessionId, which tracks whose curve file is on disk.
     */
    public long activeSessionId;
    /**
     * True while the active session's last snapshot was in the charging phase; its change to false
     * is what commits pending samples and flushes the summary a single time.
     */
    public boolean chargingActive;
    /**
     * Elapsed time of the last accepted sample; 0 means the next charging snapshot is sampled at
     * once.
     */
    public long lastSampleElapsedMs;
    /**
     * Wall time of the last periodic flush; 0 forces a flush on the next accepted sample.
     */
    public long lastSummaryWallMs;
    public SessionStats currentSummary;

    public ChargeCurveRecorder2(VehicleTelemetryRecorder recorder, ChargeCurveSpool spool) {
        this.recorder = recorder;
        this.spool = spool;
    }

    /**
     * Must be fed snapshots in order, since the interval check and the pending-run tests compare
     * against the last accepted sample; a null lifecycle counts as session 0, which ends any
     * active session.
     */
    public final void onSnapshot(ChargingSessionStateMachine.SessionSummary lifecycle,
                                 VehicleDetailSnapshot snapshot) {
        long nextSessionId = lifecycle == null ? 0L : lifecycle.sessionId;
        long previousSessionId = activeSessionId;
        if (nextSessionId != previousSessionId) {
            if (previousSessionId > 0L) {
                // Sealing needs the spool to hold a session. commitPending runs first so pending
                // samples reach the .open file before it is renamed. An older .cdiag of the same
                // id is deleted first because renameTo can fail when the target exists, and
                // spool.sealed records whether the rename worked.
                if (spool.sessionId > 0L) {
                    // Seal the finished session's open curve file.
                    spool.commitPending();
                    File open = spool.curveFile(spool.sessionId, ".open");
                    File sealed = spool.curveFile(spool.sessionId, ".cdiag");
                    if (open.isFile()) {
                        if (sealed.isFile()) {
                            sealed.delete();
                        }
                        spool.sealed = open.renameTo(sealed);
                    }
                    // The tail holds only uncommitted samples of this session, so it is dropped
                    // once the curve is sealed.
                    spool.tailFile().delete();
                }
                // Flushed after sealing so the row records curveSealed and the .cdiag size;
                // trimStorage then runs while activeSessionId still names the old session, so that
                // session is skipped.
                flushSummary();
                trimStorage();
                currentSummary = null;
                activeSessionId = 0L;
                lastSampleElapsedMs = 0L;
                lastSummaryWallMs = 0L;
                chargingActive = false;
            }
            if (nextSessionId > 0L) {
                // Read before any reset because a freshly started curve takes it as its
                // generation.
                long sourceGeneration = snapshot == null ? 0L : snapshot.sourceGeneration;
                activeSessionId = nextSessionId;
                currentSummary = new SessionStats(nextSessionId);
                ChargingDiagnosticSummary persisted = null;
                TelemetryDao dao = recorder.dao;
                if (dao != null) {
                    persisted = dao.getChargingDiagnostic(nextSessionId);
                }
                // A stored row for this session continues its counters and extremes instead of
                // starting from zero; the id check rejects a row that belongs to another session.
                if (persisted != null && persisted.sessionId == currentSummary.sessionId) {
                    currentSummary.fullChargeWallMs = persisted.fullChargeWallMs;
                    currentSummary.fullChargeSocPermille = persisted.fullChargeSocPermille;
                    currentSummary.fullChargeSocPrecise = persisted.fullChargeSocPrecise;
                    currentSummary.fullChargeTempLowDeciC = persisted.fullChargeTempLowDeciC;
                    currentSummary.fullChargeTempHighDeciC = persisted.fullChargeTempHighDeciC;
                    currentSummary.endCellVoltageLowMv = persisted.endCellVoltageLowMv;
                    currentSummary.endCellVoltageHighMv = persisted.endCellVoltageHighMv;
                    currentSummary.endDiagnosticWallMs = persisted.endDiagnosticWallMs;
                    currentSummary.endSocPermille = persisted.endSocPermille;
                    currentSummary.maxSpreadCellVoltageLowMv = persisted.maxSpreadCellVoltageLowMv;
                    currentSummary.maxSpreadCellVoltageHighMv = persisted.maxSpreadCellVoltageHighMv;
                    currentSummary.maxSpreadWallMs = persisted.maxSpreadWallMs;
                    currentSummary.maxSpreadSocPermille = persisted.maxSpreadSocPermille;
                    currentSummary.sessionTempMinDeciC = persisted.sessionTempMinDeciC;
                    currentSummary.sessionTempMinWallMs = persisted.sessionTempMinWallMs;
                    currentSummary.sessionTempMinSocPermille = persisted.sessionTempMinSocPermille;
                    currentSummary.sessionTempMaxDeciC = persisted.sessionTempMaxDeciC;
                    currentSummary.sessionTempMaxWallMs = persisted.sessionTempMaxWallMs;
                    currentSummary.sessionTempMaxSocPermille = persisted.sessionTempMaxSocPermille;
                    currentSummary.sampleCount = persisted.sampleCount;
                    currentSummary.invalidSampleCount = persisted.invalidSampleCount;
                    currentSummary.validMask = persisted.validMask;
                    currentSummary.qualityFlags = persisted.qualityFlags;
                }
                // The spool is rebuilt only when it belongs to another session; every field is
                // zeroed before sessionId is set so no count from the previous session leaks into
                // recovery.
                if (spool.sessionId != nextSessionId) {
                    spool.sessionId = 0L;
                    spool.sourceGeneration = 0L;
                    spool.nextChunkIndex = 0;
                    ArrayList<CurveSample> pending = spool.pending;
                    pending.clear();
                    spool.firstWallMs = 0L;
                    spool.lastWallMs = 0L;
                    spool.committedPoints = 0L;
                    spool.chunkCount = 0;
                    spool.logicalBytes = 0L;
                    spool.sealed = false;
                    spool.sessionId = nextSessionId;
                    spool.sourceGeneration = sourceGeneration;
                    spool.directory.mkdirs();
                    ArrayList<CurveSample> recovered = new ArrayList<>();
                    File open = spool.curveFile(spool.sessionId, ".open");
                    long chunkSessionId = spool.sessionId;
                    // Recover committed chunks; stop at the first damaged or out-of-order record.
                    long validBytes = 0L;
                    // Each record is a 4-byte big-endian length followed by that many codec bytes;
                    // validBytes counts only whole records that decoded, e.g. records of 1000 and
                    // 500 bytes give 1508.
                    if (open.isFile()) {
                        try (DataInputStream stream = new DataInputStream(
                                new BufferedInputStream(new FileInputStream(open)))) {
                            int lastIndex = -1;
                            while (true) {
                                int length;
                                try {
                                    length = stream.readInt();
                                } catch (EOFException e) {
                                    break;
                                }
                                // A length outside 1..4194304 is taken as a corrupt header; a
                                // short record makes readFully throw EOFException, which ends the
                                // whole read through the outer IOException catch.
                                if (length <= 0 || length > 4194304) {
                                    break;
                                }
                                byte[] bytes = new byte[length];
                                stream.readFully(bytes);
                                try {
                                    SampleCodec.Chunk chunk = SampleCodec.decode(bytes);
                                    if (chunk.sessionId != chunkSessionId) {
                                        break;
                                    }
                                    int index = chunk.index;
                                    // Indexes must strictly increase; a repeat or step back ends
                                    // recovery, so a duplicated chunk is not counted twice.
                                    if (index <= lastIndex) {
                                        break;
                                    }
                                    recovered.addAll(chunk.samples);
                                    validBytes += (long) (length + 4);
                                    int nextIndex = index + 1;
                                    // Both counters follow the highest index seen plus one, so
                                    // after indexes 0 and 2 both are 3.
                                    spool.nextChunkIndex = Math.max(spool.nextChunkIndex, nextIndex);
                                    spool.chunkCount = Math.max(spool.chunkCount, nextIndex);
                                    // logicalBytes sums payload sizes without the 4-byte length
                                    // headers.
                                    spool.logicalBytes += (long) length;
                                    lastIndex = index;
                                } catch (RuntimeException e) {
                                    break;
                                }
                            }
                        } catch (IOException e) {
                            // Keep whatever was read before the failure.
                        }
                    }
                    // Cut off a trailing partial record.
                    if (open.isFile() && validBytes >= 0L && validBytes < open.length()) {
                        // Truncating lets later records follow right after the last good one, and
                        // the sync makes the cut durable; on failure the file is left as it was.
                        try (RandomAccessFile file = new RandomAccessFile(open, "rw")) {
                            file.setLength(validBytes);
                            file.getFD().sync();
                        } catch (IOException e) {
                        }
                    }
                    // Only committed points are counted here; samples restored from the tail stay
                    // pending and flushSummary adds them to the counts.
                    if (!recovered.isEmpty()) {
                        spool.firstWallMs = recovered.get(0).wallMs;
                        spool.lastWallMs = recovered.get(recovered.size() - 1).wallMs;
                        spool.committedPoints = recovered.size();
                    }
                    // Restore uncommitted samples from the tail file if it belongs to this session.
                    File tail = spool.tailFile();
                    if (tail.isFile()) {
                        try {
                            SampleCodec.Chunk chunk = SampleCodec.decode(ChargeCurveSpool.readAll(tail));
                            // The tail is kept only for this session and only when its chunk index
                            // is not behind the committed chunks; nextChunkIndex is then set to
                            // that index and the spool takes the tail's generation. Any mismatch
                            // or decode or read failure deletes the tail.
                            if (chunk.sessionId == spool.sessionId) {
                                int index = chunk.index;
                                if (index >= spool.nextChunkIndex) {
                                    spool.nextChunkIndex = index;
                                    spool.sourceGeneration = chunk.sourceGeneration;
                                    pending.addAll(chunk.samples);
                                    if (!pending.isEmpty()) {
                                        // firstWallMs comes from the tail only when no committed
                                        // chunk set it.
                                        if (spool.firstWallMs == 0L) {
                                            spool.firstWallMs = pending.get(0).wallMs;
                                        }
                                        spool.lastWallMs = pending.get(pending.size() - 1).wallMs;
                                    }
                                } else {
                                    tail.delete();
                                }
                            } else {
                                tail.delete();
                            }
                        } catch (RuntimeException | IOException e) {
                            tail.delete();
                        }
                    }
                }
                // Reset so the first charging snapshot of the new session is sampled and flushed
                // at once.
                lastSampleElapsedMs = 0L;
                lastSummaryWallMs = 0L;
                chargingActive = false;
            }
        }
        // Snapshots outside a session, or null ones, change nothing beyond the session switch
        // above.
        if (activeSessionId <= 0L || snapshot == null) {
            return;
        }
        // Phase value 2 is the only one treated as charging.
        boolean chargingPhase = snapshot.chargingPhase == 2;
        if (!chargingPhase) {
            // Leaving the charging phase commits pending samples and writes the summary once;
            // later non-charging snapshots find chargingActive false and only reset the sample
            // clock.
            if (chargingActive) {
                spool.commitPending();
                flushSummary();
            }
            chargingActive = false;
            lastSampleElapsedMs = 0L;
            return;
        }
        chargingActive = true;
        // E.g. with the last sample at elapsed 50000 ms, a snapshot at 58000 is skipped and one at
        // 60000 is taken.
        if (lastSampleElapsedMs > 0L
                && snapshot.elapsedTimeMs - lastSampleElapsedMs < SAMPLE_INTERVAL_MS) {
            return;
        }
        // MIN_VALUE marks power as unknown. Power needs validity bits 0x100 and 0x200, a finite
        // pack voltage of 100 to 1000 V and a current of at most 1000 A in either direction. The
        // sign is flipped, so 400 V at -250 A gives 100000 W. Results beyond 500 kW either way are
        // rejected.
        int powerW = Integer.MIN_VALUE;
        if ((snapshot.validMask & 0x100L) != 0L
                && (snapshot.validMask & 0x200L) != 0L
                && Double.isFinite(snapshot.batteryPackVoltage)
                && Double.isFinite(snapshot.batteryPackCurrent)
                && snapshot.batteryPackVoltage >= 100.0
                && snapshot.batteryPackVoltage <= 1000.0
                && Math.abs(snapshot.batteryPackCurrent) <= 1000.0) {
            long value = Math.round(-snapshot.batteryPackVoltage * snapshot.batteryPackCurrent);
            if (Math.abs(value) <= 500000L) {
                powerW = (int) value;
            }
        }
        // Snapshot validity bits 0x1000, 0x2000 and 0x4000 map to quality 0x01, 0x02 and 0x04;
        // 0x08 means the power field holds a measured value rather than the 0 stored for unknown
        // power.
        long quality = 0L;
        if ((snapshot.validMask & 0x1000L) != 0L) {
            quality |= 0x01;
        }
        if ((snapshot.validMask & 0x2000L) != 0L) {
            quality |= 0x02;
        }
        if ((snapshot.validMask & 0x4000L) != 0L) {
            quality |= 0x04;
        }
        if (powerW != Integer.MIN_VALUE) {
            quality |= 0x08;
        }
        long wallTimeMs = snapshot.wallTimeMs;
        long elapsedTimeMs = snapshot.elapsedTimeMs;
        int socPermille = snapshot.socPermille;
        int cellVoltageHighMv = snapshot.cellVoltageHighMv;
        int cellVoltageLowMv = snapshot.cellVoltageLowMv;
        int batteryTempHighDeciC = snapshot.batteryTempHighDeciC;
        int batteryTempLowDeciC = snapshot.batteryTempLowDeciC;
        CurveSample sample = new CurveSample(
                wallTimeMs,
                elapsedTimeMs,
                socPermille,
                cellVoltageHighMv,
                cellVoltageLowMv,
                batteryTempHighDeciC,
                batteryTempLowDeciC,
                powerW == Integer.MIN_VALUE ? 0 : powerW,
                quality,
                0);
        SessionStats stats = currentSummary;
        boolean socPrecise = snapshot.socPrecise;
        // Every accepted sample is counted; it also counts as invalid when it has neither cell
        // voltages nor temperatures.
        stats.sampleCount++;
        if (!sample.hasCellVoltage() && !sample.hasTemperature()) {
            stats.invalidSampleCount++;
        }
        // First sample at full charge.
        if ((stats.validMask & 1L) == 0L && sample.hasSoc() && socPermille >= 1000) {
            // Mask bit 1 locks in the first sample reaching 1000 permille; bit 2 is set only if
            // that same sample had temperatures, so a later sample never fills them in.
            stats.fullChargeWallMs = wallTimeMs;
            stats.fullChargeSocPermille = socPermille;
            stats.fullChargeSocPrecise = socPrecise;
            stats.validMask |= 1L;
            if (sample.hasTemperature()) {
                stats.fullChargeTempLowDeciC = batteryTempLowDeciC;
                stats.fullChargeTempHighDeciC = batteryTempHighDeciC;
                stats.validMask |= 2L;
            }
        }
        // Bit 4 tracks the latest sample with cell voltages and is overwritten each time. Bit 8
        // keeps the widest spread, compared with the stored high minus low, and ties keep the
        // earlier one. E.g. with 4150/4120 stored (30 mV), only a spread above 30 replaces it. An
        // unknown SoC is stored as 0.
        if (sample.hasCellVoltage()) {
            stats.endCellVoltageLowMv = cellVoltageLowMv;
            stats.endCellVoltageHighMv = cellVoltageHighMv;
            stats.endDiagnosticWallMs = wallTimeMs;
            stats.endSocPermille = sample.hasSoc() ? socPermille : 0;
            stats.validMask |= 4L;
            int spread = sample.cellVoltageSpread();
            int maxSpread = stats.maxSpreadCellVoltageHighMv - stats.maxSpreadCellVoltageLowMv;
            if ((stats.validMask & 8L) == 0L || spread > maxSpread) {
                stats.maxSpreadCellVoltageLowMv = cellVoltageLowMv;
                stats.maxSpreadCellVoltageHighMv = cellVoltageHighMv;
                stats.maxSpreadWallMs = wallTimeMs;
                stats.maxSpreadSocPermille = sample.hasSoc() ? socPermille : 0;
                stats.validMask |= 8L;
            }
        }
        // The first temperature sample seeds both extremes and sets bit 0x10; after that the
        // minimum follows the low reading and the maximum the high reading independently.
        if (sample.hasTemperature()) {
            if ((stats.validMask & 0x10L) == 0L || batteryTempLowDeciC < stats.sessionTempMinDeciC) {
                stats.sessionTempMinDeciC = batteryTempLowDeciC;
                stats.sessionTempMinWallMs = wallTimeMs;
                stats.sessionTempMinSocPermille = sample.hasSoc() ? socPermille : 0;
            }
            if ((stats.validMask & 0x10L) == 0L || batteryTempHighDeciC > stats.sessionTempMaxDeciC) {
                stats.sessionTempMaxDeciC = batteryTempHighDeciC;
                stats.sessionTempMaxWallMs = wallTimeMs;
                stats.sessionTempMaxSocPermille = sample.hasSoc() ? socPermille : 0;
            }
            stats.validMask |= 0x10L;
        }
        long sourceGeneration = snapshot.sourceGeneration;
        // Samples reach the spool only while it holds an unsealed curve, but the stats above are
        // updated either way.
        if (spool.sessionId > 0L && !spool.sealed) {
            ArrayList<CurveSample> pending = spool.pending;
            // The pending run is committed before adding when the new sample cannot continue it: a
            // new source generation, elapsed or wall time not moving forward, 30 minutes since its
            // first sample, or 180 samples already held. Each run thus stays in one generation
            // with strictly rising times.
            if (!pending.isEmpty()
                    && (sourceGeneration != spool.sourceGeneration
                    || elapsedTimeMs <= pending.get(pending.size() - 1).elapsedMs
                    || wallTimeMs <= pending.get(pending.size() - 1).wallMs
                    || wallTimeMs - pending.get(0).wallMs >= 30L * 60_000L
                    || pending.size() >= 180)) {
                spool.commitPending();
            }
            // A run's generation is taken from its first sample.
            if (pending.isEmpty()) {
                spool.sourceGeneration = sourceGeneration;
            }
            pending.add(sample);
            if (spool.firstWallMs == 0L) {
                spool.firstWallMs = wallTimeMs;
            }
            spool.lastWallMs = wallTimeMs;
        }
        lastSampleElapsedMs = snapshot.elapsedTimeMs;
        // The tail write persists pending samples so the recovery above can restore them after a
        // restart; the summary row and trim follow in the same period.
        if (lastSummaryWallMs == 0L || snapshot.wallTimeMs - lastSummaryWallMs >= SUMMARY_INTERVAL_MS) {
            spool.writeTail();
            flushSummary();
            trimStorage();
            lastSummaryWallMs = snapshot.wallTimeMs;
        }
    }

    /**
     * Does nothing without a session summary. Non-empty pending samples count as one extra chunk,
     * e.g. 5 chunks with 900 points plus 12 pending give 6 chunks and 912 points. fileBytes is the
     * on-disk size of the sealed or open file, while logicalBytes excludes record headers.
     */
    public final void flushSummary() {
        SessionStats summary = currentSummary;
        if (summary == null) {
            return;
        }
        File file;
        if (spool.sealed) {
            file = spool.curveFile(spool.sessionId, ".cdiag");
        } else {
            file = spool.curveFile(spool.sessionId, ".open");
        }
        ArrayList<CurveSample> pending = spool.pending;
        long pointCount = spool.committedPoints + pending.size();
        int chunkCount = spool.chunkCount + (!pending.isEmpty() ? 1 : 0);
        long fileBytes = file.isFile() ? file.length() : 0L;
        // The curve counts as available when its file exists or samples are waiting in memory.
        boolean curveAvailable = file.isFile() || !pending.isEmpty();
        ChargingDiagnosticSummary row = new ChargingDiagnosticSummary();
        row.sessionId = summary.sessionId;
        row.fullChargeWallMs = summary.fullChargeWallMs;
        row.fullChargeSocPermille = summary.fullChargeSocPermille;
        row.fullChargeSocPrecise = summary.fullChargeSocPrecise;
        row.fullChargeTempLowDeciC = summary.fullChargeTempLowDeciC;
        row.fullChargeTempHighDeciC = summary.fullChargeTempHighDeciC;
        row.endCellVoltageLowMv = summary.endCellVoltageLowMv;
        row.endCellVoltageHighMv = summary.endCellVoltageHighMv;
        row.endDiagnosticWallMs = summary.endDiagnosticWallMs;
        row.endSocPermille = summary.endSocPermille;
        row.maxSpreadCellVoltageLowMv = summary.maxSpreadCellVoltageLowMv;
        row.maxSpreadCellVoltageHighMv = summary.maxSpreadCellVoltageHighMv;
        row.maxSpreadWallMs = summary.maxSpreadWallMs;
        row.maxSpreadSocPermille = summary.maxSpreadSocPermille;
        row.sessionTempMinDeciC = summary.sessionTempMinDeciC;
        row.sessionTempMinWallMs = summary.sessionTempMinWallMs;
        row.sessionTempMinSocPermille = summary.sessionTempMinSocPermille;
        row.sessionTempMaxDeciC = summary.sessionTempMaxDeciC;
        row.sessionTempMaxWallMs = summary.sessionTempMaxWallMs;
        row.sessionTempMaxSocPermille = summary.sessionTempMaxSocPermille;
        row.sampleCount = summary.sampleCount;
        row.invalidSampleCount = summary.invalidSampleCount;
        row.validMask = summary.validMask;
        row.qualityFlags = summary.qualityFlags;
        row.summaryVersion = 1;
        row.curveAvailable = curveAvailable;
        row.curveSealed = spool.sealed;
        row.curveFirstWallMs = spool.firstWallMs;
        row.curveLastWallMs = spool.lastWallMs;
        row.curvePointCount = pointCount;
        row.curveChunkCount = chunkCount;
        row.curveLogicalBytes = spool.logicalBytes;
        row.curveFileBytes = fileBytes;
        row.curveCodecVersion = 2;
        row.updatedWallMs = System.currentTimeMillis();
        TelemetryDao dao = recorder.dao;
        if (dao != null) {
            dao.insertChargingDiagnostic(row);
        }
    }

    /**
     * Walks the DAO's sealed-curve rows in the order returned, deleting each row's .cdiag file and
     * clearing its curve data until the running total reaches the target; e.g. at 260 MiB with 20
     * MiB rows it removes two and stops at 220 MiB. Without a DAO the total is 0, so nothing is
     * trimmed.
     */
    public final void trimStorage() {
        TelemetryDao dao = recorder.dao;
        long total = dao == null ? 0L : dao.sumChargingCurveFileBytes();
        if (total <= STORAGE_TRIM_THRESHOLD_BYTES) {
            return;
        }
        while (total > STORAGE_TRIM_TARGET_BYTES) {
            TelemetryDao listDao = recorder.dao;
            List<ChargingDiagnosticSummary> rows = listDao == null
                    ? Collections.<ChargingDiagnosticSummary>emptyList()
                    : listDao.getSealedChargingCurves();
            if (rows.isEmpty()) {
                return;
            }
            boolean deleted = false;
            for (ChargingDiagnosticSummary row : rows) {
                long sessionId = row.sessionId;
                // The session being recorded is skipped.
                if (sessionId == activeSessionId) {
                    continue;
                }
                // Never remove the spool's still-open curve.
                boolean removed;
                // Only positive ids are removed. A missing file counts as removed, so its row is
                // still cleared; a failed delete leaves the row and the total untouched.
                if (sessionId > 0L && (sessionId != spool.sessionId || spool.sealed)) {
                    File file = spool.curveFile(sessionId, ".cdiag");
                    removed = !file.exists() || file.delete();
                } else {
                    removed = false;
                }
                if (!removed) {
                    continue;
                }
                // The total drops by the row's recorded size, clamped at 0, without querying
                // again.
                total = Math.max(0L, total - row.curveFileBytes);
                long target = row.sessionId;
                TelemetryDao clearDao = recorder.dao;
                if (clearDao != null) {
                    clearDao.clearChargingCurves(target, System.currentTimeMillis());
                }
                if (total <= STORAGE_TRIM_TARGET_BYTES) {
                    return;
                }
                deleted = true;
            }
            // A pass that removes nothing ends the loop, since a list of only skipped rows would
            // otherwise repeat forever; a pass that removed some reads the list again.
            if (!deleted) {
                return;
            }
        }
    }

    /** The running diagnostic summary of the active charging session, saved as its summary row. */
    public static final class SessionStats extends ChargingDiagnosticSummary {
        public SessionStats(long sessionId) {
            this.sessionId = sessionId;
        }
    }
}
