/*
 * Persists vehicle snapshots to append-only spool files during charging and decodes their bodies
 * again. append filters and throttles incoming snapshots, then calls openPendingFile to reuse or
 * create a file with a header. It serialises each snapshot with encodeSnapshot and writes it as a
 * length, body and CRC32 record, forcing it to disk. decodeSnapshot reads a body back in the same
 * field order. The session fields (pendingFile, spooling and the last* values) carry state between
 * append calls. spoolBytes caches the total size of all spool files, and records that would push
 * it past 16 MiB are dropped.
 */
package com.elreto.diplus.host.persistent;

import app.config.CameraFileFilter;
import app.dispatch2.FileTimestampFunction;
import app.util.AppUtils;
import com.elreto.logic.telemetry.vehicle.ChargeCounterRange;
import com.elreto.logic.telemetry.vehicle.VehicleDetailSnapshot;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.CRC32;

public final class SnapshotSpool {

    /**
     * Cap on the summed length of every file listSpoolFiles returns (16,777,216 bytes), header
     * bytes included.
     */
    private static final long MAX_SPOOL_BYTES = 16L * 1024L * 1024L;

    public final File spoolDir;
    /**
     * Null makes the next persisted append create a fresh file through openPendingFile.
     */
    public File pendingFile;
    public boolean spooling;
    /**
     * Wall time of the last diagnostic charge range that was persisted as fresh; unlike the fields
     * below, it is not reset when a charging session ends.
     */
    public long lastWallMs;
    public long lastElapsedMs;
    public long lastGeneration;
    public int lastChargingPhase = -1;
    /**
     * Cached spool size; -1 means unknown, so computeSpoolBytes rescans the directory.
     */
    public long spoolBytes = -1L;
    /**
     * Counts records dropped because they would exceed MAX_SPOOL_BYTES.
     */
    public long overflowCount;

    public SnapshotSpool(File hostDir) {
        spoolDir = new File(hostDir, "charging-vehicle-spool");
    }
    
    /**
     * Reads fields in exactly the order encodeSnapshot writes them; a short body fails with an
     * IOException from the stream. sessionId comes from the caller and becomes sourceGeneration,
     * since records do not store it.
     */
    public static VehicleDetailSnapshot decodeSnapshot(long sessionId, byte[] body) throws IOException {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(body))) {
            VehicleDetailSnapshot.Builder b = VehicleDetailSnapshot.builder();
            b.wallTimeMs = in.readLong();
            b.elapsedTimeMs = in.readLong();
            b.powerLevel = in.readInt();
            b.gear = in.readInt();
            b.motionState = in.readInt();
            b.gearGroup = in.readInt();
            b.chargingPhase = in.readInt();
            b.qualityFlags = in.readInt();
            b.engineRunning = in.readBoolean();
            b.acOn = in.readBoolean();
            b.speed = in.readDouble();
            b.engineSpeed = in.readInt();
            b.acPowerState = in.readInt();
            b.soc = in.readDouble();
            b.socPrecise = in.readBoolean();
            b.fuelPercent = in.readDouble();
            b.mileage = in.readDouble();
            b.evMileage = in.readDouble();
            b.totalElecCon = in.readDouble();
            b.totalFuelCon = in.readDouble();
            b.externalChargingPower = in.readDouble();
            b.externalChargingTotal = in.readDouble();
            b.chargingGunState = in.readInt();
            b.chargingWorkState = in.readInt();
            b.chargingBatteryState = in.readInt();
            b.chargingPower = in.readDouble();
            b.chargingCapacity = in.readDouble();
            b.batteryPackVoltage = in.readDouble();
            b.batteryPackCurrent = in.readDouble();
            b.batterySoh = in.readInt();
            b.batteryCellCount = in.readInt();
            b.batteryAvailablePower = in.readInt();
            b.cellVoltageHighMv = in.readInt();
            b.cellVoltageLowMv = in.readInt();
            b.batteryTempHighDeciC = in.readInt();
            b.batteryTempLowDeciC = in.readInt();
            b.socPermille = in.readInt();
            b.validMask = in.readLong();
            b.sourceGeneration = sessionId;
            // The trailer is optional: a flag byte, then a fixed 27-byte block. Bodies ending
            // before the flag still decode.
            if (in.available() > 0 && in.readBoolean()) {
                byte[] dc = new byte[27];
                in.readFully(dc);
                b.diagnosticCharge = ChargeCounterRange.decode(dc);
            }
            // Leftover bytes mean the body does not match this layout, so it is rejected rather
            // than partly trusted.
            if (in.available() != 0) {
                throw new IOException("trailing spool bytes");
            }
            return b.build();
        }
    }

    public final void append(VehicleDetailSnapshot snapshot) {
        if (snapshot == null || snapshot.wallMs <= 0L) {
            return;
        }
        ChargeCounterRange dc = snapshot.diagnosticCharge;
        // Fresh means newer than the last persisted range, not later than the snapshot, and at
        // most 15 s older than it. For example, wallMs 100000, range 90000 and lastWallMs 80000
        // give a gap of 10000, which is fresh.
        boolean dcFresh = dc != null && dc.lastWallMs > lastWallMs
                && dc.lastWallMs <= snapshot.wallMs
                && snapshot.wallMs - dc.lastWallMs <= 15000L;
        boolean charging = snapshot.chargingPhase != 0;
        // Outside charging, a snapshot is written only to close an open session or to carry a
        // fresh range.
        if (!charging && !spooling && !dcFresh) {
            return;
        }
        boolean newSession = lastGeneration != 0L && snapshot.sourceGeneration != lastGeneration;
        boolean replay = lastElapsedMs > 0L && snapshot.elapsedMs <= lastElapsedMs;
        boolean phaseChanged = snapshot.chargingPhase != lastChargingPhase;
        // Throttles steady state to one record per 10 s of elapsed time. With lastElapsedMs 50000,
        // a snapshot at 58000 is skipped and one at 60000 is written. lastElapsedMs 0 lets the
        // first record through.
        if (!newSession && !replay && !phaseChanged && !dcFresh && lastElapsedMs > 0L
                && snapshot.elapsedMs - lastElapsedMs < 10000L) {
            return;
        }
        // Starting a session, a generation change or elapsed time going backwards each begin a new
        // file.
        if (!spooling || newSession || replay) {
            pendingFile = null;
        }
        spooling = true;
        boolean persisted = false;
        try {
            if (openPendingFile(snapshot.wallMs)) {
                byte[] body = encodeSnapshot(snapshot);
                // For a snapshot without a diagnostic range, the body is 208 bytes, so the record
                // is 216.
                long recordBytes = 4L + body.length + 4L;
                if (computeSpoolBytes() + recordBytes > MAX_SPOOL_BYTES) {
                    overflowCount++;
                } else {
                    CRC32 crc = new CRC32();
                    crc.update(body);
                    // Record layout: body length, body, CRC32 of body.
                    try (FileOutputStream fos = new FileOutputStream(pendingFile, true);
                         DataOutputStream out = new DataOutputStream(new BufferedOutputStream(fos))) {
                        out.writeInt(body.length);
                        out.write(body);
                        out.writeInt((int) crc.getValue());
                        out.flush();
                        // The sync makes the record durable before it is counted as persisted.
                        fos.getFD().sync();
                    }
                    // Keeps the cache current without rescanning the directory.
                    spoolBytes += recordBytes;
                    persisted = true;
                }
            }
        } catch (IOException e) {
            AppUtils.logMessage("写入充电恢复暂存失败:" + e);
            // Dropping the file and the cache makes the next append reopen a file and recount
            // sizes.
            pendingFile = null;
            spoolBytes = -1L;
        }
        // On overflow, a missing directory or an error, the tracking fields stay unchanged, so the
        // next snapshot is not throttled against a record that was never written.
        if (!persisted) {
            return;
        }
        if (dcFresh) {
            lastWallMs = dc.lastWallMs;
        }
        lastElapsedMs = snapshot.elapsedMs;
        lastGeneration = snapshot.sourceGeneration;
        lastChargingPhase = snapshot.chargingPhase;
        // A persisted non-charging record ends the session, so the next charging snapshot opens a
        // new file.
        if (!charging) {
            pendingFile = null;
            lastElapsedMs = 0L;
            lastGeneration = 0L;
            lastChargingPhase = -1;
            spooling = false;
        }
    }
    

    /**
     * Big-endian fixed part of 207 bytes: 3 longs, 19 ints, 3 booleans and 13 doubles. It is
     * followed by a presence flag and, when a diagnostic range exists, its encoded bytes.
     */
    public static byte[] encodeSnapshot(VehicleDetailSnapshot s) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
        try (DataOutputStream out = new DataOutputStream(bos)) {
            out.writeLong(s.wallMs);
            out.writeLong(s.elapsedMs);
            out.writeInt(s.powerLevel);
            out.writeInt(s.gear);
            out.writeInt(s.motionState);
            out.writeInt(s.gearGroup);
            out.writeInt(s.chargingPhase);
            out.writeInt(s.qualityFlags);
            out.writeBoolean(s.engineRunning);
            out.writeBoolean(s.acOn);
            out.writeDouble(s.speed);
            out.writeInt(s.engineSpeed);
            out.writeInt(s.acPowerState);
            out.writeDouble(s.soc);
            out.writeBoolean(s.socPrecise);
            out.writeDouble(s.fuelPercent);
            out.writeDouble(s.mileage);
            out.writeDouble(s.evMileage);
            out.writeDouble(s.totalElecCon);
            out.writeDouble(s.totalFuelCon);
            out.writeDouble(s.externalChargingPower);
            out.writeDouble(s.externalChargingTotal);
            out.writeInt(s.chargingGunState);
            out.writeInt(s.chargingWorkState);
            out.writeInt(s.chargingBatteryState);
            out.writeDouble(s.chargingPower);
            out.writeDouble(s.chargingCapacity);
            out.writeDouble(s.batteryPackVoltage);
            out.writeDouble(s.batteryPackCurrent);
            out.writeInt(s.batterySoh);
            out.writeInt(s.batteryCellCount);
            out.writeInt(s.batteryAvailablePower);
            out.writeInt(s.cellVoltageHighMv);
            out.writeInt(s.cellVoltageLowMv);
            out.writeInt(s.batteryTempHighDeciC);
            out.writeInt(s.batteryTempLowDeciC);
            out.writeInt(s.socPermille);
            out.writeLong(s.validMask);
            out.writeBoolean(s.diagnosticCharge != null);
            if (s.diagnosticCharge != null) {
                out.write(s.diagnosticCharge.encode());
            }
        }
        return bos.toByteArray();
    }

    /**
     * Returns true when a usable pending file exists or was created, and false only when the
     * directory cannot be made.
     */
    public final boolean openPendingFile(long wallMs) throws IOException {
        if (pendingFile != null && pendingFile.isFile()) {
            return true;
        }
        File dir = spoolDir;
        // The final isDirectory check covers the directory appearing between the first check and
        // mkdirs.
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            return false;
        }
        // Names start at the wall time, at least 1, and count upward until one is free. If
        // 1000.pending exists, wallMs 1000 yields 1001.pending with session id 1001.
        long stamp = Math.max(1L, wallMs);
        File candidate;
        do {
            candidate = new File(dir, stamp + ".pending");
            stamp++;
        } while (candidate.exists());
        // The loop increments stamp once past the name it chose.
        long sessionId = stamp - 1L;
        // File header: magic, version, session id.
        try (FileOutputStream fos = new FileOutputStream(candidate, false);
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(fos))) {
            // The 16-byte header is a fixed marker int, version 1 and the session id as a long.
            out.writeInt(1146504019);
            out.writeInt(1);
            out.writeLong(sessionId);
            out.flush();
            fos.getFD().sync();
        }
        pendingFile = candidate;
        // The new header changes the total, so the cache is invalidated and recounted immediately.
        spoolBytes = -1L;
        computeSpoolBytes();
        return true;
    }

    public final File[] listSpoolFiles() {
        // listFiles returns null if the directory is missing or unreadable, which becomes an empty
        // array. Otherwise files are ordered by the long key FileTimestampFunction derives.
        File[] files = spoolDir.listFiles(new CameraFileFilter(4));
        if (files == null || files.length == 0) {
            return new File[0];
        }
        Arrays.sort(files, Comparator.comparingLong(new FileTimestampFunction(1)));
        return files;
    }

    public final long computeSpoolBytes() {
        if (spoolBytes >= 0L) {
            return spoolBytes;
        }
        // Only files accepted by listSpoolFiles' filter count toward the cap.
        spoolBytes = 0L;
        for (File f : listSpoolFiles()) {
            spoolBytes += Math.max(0L, f.length());
        }
        return spoolBytes;
    }
}
