/*
 * Stores SolteTec session summaries and their points as an append-only file of checksummed blocks
 * and reads them back. append serializes one summary plus a list of points into a block, then
 * writes a 12-byte header (magic, length, CRC32) and the block at the end of the file and syncs
 * it, truncating back if the write fails. readBlocks scans blocks from the start and stops at the
 * first damaged or truncated one. It returns points after a given sequence up to a limit and
 * reports how many leading bytes were good, which recover uses to cut off a damaged tail.
 * writeSession/readSession and writePoint/readPoint define the block body and must stay in step
 * field for field.
 */
package com.elreto.logic.telemetry.soltetec;

import com.elreto.diplus.db.telemetry.SolteTecSession;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public final class SolteTecJournal {
    private static final int MAGIC = 0x4F465031;
    private static final int VERSION = 1;
    /**
     * With the current layout, a block of 4096 points is 152 + 4096 × 52 = 213,144 bytes, below
     * the 262,144-byte cap, so the point limit is reached first.
     */
    private static final int MAX_BLOCK_BYTES = 256 * 1024;
    private static final int MAX_POINTS_PER_BLOCK = 4096;

    /**
     * Filled by readBlocks. summary is from the last accepted block, and nextSequence is the last
     * returned point's sequence, or -1 if none. validBytes counts header plus body bytes of every
     * accepted block. hasMore means the point limit stopped the read, and partial means a bad or
     * truncated block ended it.
     */
    public static final class ReadResult {
        public List<SolteTecPoint> points = new ArrayList<>();
        public SolteTecSession summary;
        public long nextSequence = -1L;
        public long validBytes;
        public boolean hasMore;
        public boolean partial;
    }

    public static void append(
            File file,
            SolteTecSession summary,
            List<SolteTecPoint> points
    ) throws IOException {
        // If mkdirs fails but the second isDirectory check finds the directory, the append still
        // proceeds; only a directory that cannot be made throws.
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("cannot create off-power directory");
        }
        // The body is built in memory first so its length and CRC are known before any byte
        // reaches the file; capacity is guessed at 512 bytes plus 48 per point.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(512 + points.size() * 48);
        try (DataOutputStream out = new DataOutputStream(buffer)) {
            writeSession(out, summary);
            out.writeInt(points.size());
            for (SolteTecPoint point : points) writePoint(out, point);
            out.flush();
        }
        byte[] block = buffer.toByteArray();
        // Writers keep under the same limits readBlocks enforces, otherwise the block would be
        // treated as corruption on read.
        if (block.length > MAX_BLOCK_BYTES) throw new IOException("off-power block too large");
        if (points.size() > MAX_POINTS_PER_BLOCK) throw new IOException("off-power block too many points");
        CRC32 crc32 = new CRC32();
        crc32.update(block);
        // Opening in rw mode creates a missing file; seeking to the current length makes every
        // write an append.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            long start = out.length();
            out.seek(start);
            try {
                out.writeInt(MAGIC);
                out.writeInt(block.length);
                out.writeInt((int) crc32.getValue());
                out.write(block);
                // Syncing before returning means a caller that sees success has the block forced
                // to storage.
                out.getFD().sync();
            } catch (IOException error) {
                // Roll back the partially written block
                try {
                    // Cutting back to the pre-write length removes a torn block; otherwise
                    // readBlocks would stop there and never reach blocks appended later. A
                    // rollback error is attached to the original error, which is the one thrown.
                    out.setLength(start);
                    out.getFD().sync();
                } catch (IOException rollback) {
                    error.addSuppressed(rollback);
                }
                throw error;
            }
        }
    }

    /**
     * pointLimit is clamped to 0..2000; with 0, no points are collected but every block is still
     * checked. A running highest sequence across all blocks skips repeats and older sequences, and
     * sequences of 0 or below are never returned. Passing the previous result's nextSequence as
     * afterSequence resumes paging.
     */
    public static ReadResult readBlocks(
            File file,
            long afterSequence,
            int pointLimit
    ) throws IOException {
        ReadResult result = new ReadResult();
        if (!file.isFile()) return result;
        int cappedLimit = Math.max(0, Math.min(2000, pointLimit));
        long lastSequence = 0L;
        try (DataInputStream in = new DataInputStream(
                new BufferedInputStream(new FileInputStream(file))
        )) {
            while (true) {
                // Reading the first header byte alone tells a clean end of file (-1, partial stays
                // false) from a header cut short, which raises EOFException below and sets
                // partial.
                int first = in.read();
                if (first < 0) break;
                try {
                    int magic = first << 24 | in.readUnsignedByte() << 16
                            | in.readUnsignedByte() << 8 | in.readUnsignedByte();
                    int length = in.readInt();
                    int expectedCrc = in.readInt();
                    // A wrong magic or out-of-range length means these bytes are not a block;
                    // nothing after them is read.
                    if (magic != MAGIC || length <= 0 || length > MAX_BLOCK_BYTES) {
                        result.partial = true;
                        break;
                    }
                    byte[] block = new byte[length];
                    in.readFully(block);
                    CRC32 crc32 = new CRC32();
                    crc32.update(block);
                    if ((int) crc32.getValue() != expectedCrc) {
                        result.partial = true;
                        break;
                    }
                    try (DataInputStream blockIn = new DataInputStream(
                            new ByteArrayInputStream(block)
                    )) {
                        SolteTecSession blockSummary = readSession(blockIn);
                        // Every block must carry the first block's session id; a block with
                        // another id ends the scan as partial, so recover would cut it off.
                        if (result.summary != null
                                && result.summary.id != blockSummary.id) {
                            result.partial = true;
                            break;
                        }
                        int count = blockIn.readInt();
                        // This check, an unsupported session version and leftover block bytes
                        // raise IOException out of readBlocks rather than setting partial, so
                        // recover does not truncate in those cases.
                        if (count < 0 || count > MAX_POINTS_PER_BLOCK) {
                            throw new IOException("invalid point count");
                        }
                        ArrayList<SolteTecPoint> blockPoints = new ArrayList<>(
                                cappedLimit == 0 ? 0 : count
                        );
                        for (int i = 0; i < count; i++) {
                            SolteTecPoint point = readPoint(blockIn);
                            // lastSequence advances even for points that are not kept, so
                            // afterSequence and the limit never change which points count as
                            // repeats.
                            if (point.sequence <= lastSequence) continue;
                            lastSequence = point.sequence;
                            if (cappedLimit > 0 && point.sequence > afterSequence) {
                                blockPoints.add(point);
                            }
                        }
                        if (blockIn.available() != 0) {
                            throw new IOException("unexpected block tail");
                        }
                        // summary and validBytes change only after the whole block parsed; the 12
                        // is the magic, length and CRC header.
                        result.summary = blockSummary;
                        result.validBytes += 12L + length;
                        // When the limit is hit partway, the rest of this block is dropped and
                        // hasMore is set; nextSequence names the last point handed back, so the
                        // next call resumes right after it.
                        for (SolteTecPoint point : blockPoints) {
                            if (result.points.size() == cappedLimit) {
                                result.hasMore = true;
                                break;
                            }
                            result.points.add(point);
                            result.nextSequence = point.sequence;
                        }
                        if (result.hasMore) break;
                    }
                } catch (EOFException error) {
                    result.partial = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Limit 0 gathers only validity and byte counts. When partial, the file is cut at validBytes,
     * dropping the damaged block and everything after it; the returned result holds no points.
     */
    public static ReadResult recover(File file) throws IOException {
        ReadResult result = readBlocks(file, -1L, 0);
        if (result.partial) {
            // Truncate the damaged tail after the last valid block
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(result.validBytes);
                out.getFD().sync();
            }
        }
        return result;
    }

    /**
     * Fields carry no tags, so the order here must match readSession exactly; the seven booleans
     * are packed into one int as bits with values 1, 2, 4 up to 64.
     */
    public static void writeSession(
            DataOutputStream out,
            SolteTecSession session
    ) throws IOException {
        out.writeInt(VERSION);
        out.writeLong(session.id);
        out.writeLong(session.startWallMs);
        out.writeLong(session.endWallMs);
        out.writeLong(session.durationMs);
        out.writeLong(session.coveredMs);
        out.writeLong(session.cameraKnownMs);
        out.writeLong(session.cameraOnMs);
        out.writeLong(session.sentryMs);
        out.writeLong(session.voltageCoveredMs);
        out.writeLong(session.rechargeMs);
        out.writeDouble(session.energyKwh);
        out.writeDouble(session.socStart);
        out.writeDouble(session.socEnd);
        out.writeInt(session.voltageStartMv);
        out.writeInt(session.voltageEndMv);
        out.writeInt(session.voltageMinMv);
        out.writeInt(session.voltageMaxMv);
        out.writeInt(session.rechargeCount);
        out.writeLong(session.pointCount);
        out.writeLong(session.curveBytes);
        out.writeInt(
                (session.closed ? 1 : 0)
                        | (session.startKnown ? 2 : 0)
                        | (session.endKnown ? 4 : 0)
                        | (session.interrupted ? 8 : 0)
                        | (session.externalCharging ? 16 : 0)
                        | (session.rechargeObserved ? 32 : 0)
                        | (session.curveAvailable ? 64 : 0)
        );
    }

    /**
     * A version other than VERSION throws before any other field is read; flag bits are decoded
     * with the same masks writeSession used.
     */
    public static SolteTecSession readSession(DataInputStream in) throws IOException {
        if (in.readInt() != VERSION) throw new IOException("unsupported off-power version");
        SolteTecSession session = new SolteTecSession();
        session.id = in.readLong();
        session.startWallMs = in.readLong();
        session.endWallMs = in.readLong();
        session.durationMs = in.readLong();
        session.coveredMs = in.readLong();
        session.cameraKnownMs = in.readLong();
        session.cameraOnMs = in.readLong();
        session.sentryMs = in.readLong();
        session.voltageCoveredMs = in.readLong();
        session.rechargeMs = in.readLong();
        session.energyKwh = in.readDouble();
        session.socStart = in.readDouble();
        session.socEnd = in.readDouble();
        session.voltageStartMv = in.readInt();
        session.voltageEndMv = in.readInt();
        session.voltageMinMv = in.readInt();
        session.voltageMaxMv = in.readInt();
        session.rechargeCount = in.readInt();
        session.pointCount = in.readLong();
        session.curveBytes = in.readLong();
        int flags = in.readInt();
        session.closed = (flags & 1) != 0;
        session.startKnown = (flags & 2) != 0;
        session.endKnown = (flags & 4) != 0;
        session.interrupted = (flags & 8) != 0;
        session.externalCharging = (flags & 16) != 0;
        session.rechargeObserved = (flags & 32) != 0;
        session.curveAvailable = (flags & 64) != 0;
        return session;
    }

    /**
     * Each point takes 52 bytes: three longs, one int, two doubles, three single bytes, a boolean
     * and a trailing flags int, read back in the same order by readPoint.
     */
    public static void writePoint(
            DataOutputStream out,
            SolteTecPoint point
    ) throws IOException {
        out.writeLong(point.sequence);
        out.writeLong(point.wallMs);
        out.writeInt(point.voltageMv);
        out.writeDouble(point.soc);
        out.writeDouble(point.counterKwh);
        // writeByte keeps only the low 8 bits of each value, and readPoint reads them back signed
        // with readByte.
        out.writeByte(point.camera);
        out.writeByte(point.sentry);
        out.writeByte(point.recharge);
        out.writeLong(point.rechargeTransitionWallMs);
        out.writeBoolean(point.plugged);
        out.writeInt(point.flags);
    }

    public static SolteTecPoint readPoint(DataInputStream in) throws IOException {
        SolteTecPoint point = new SolteTecPoint();
        point.sequence = in.readLong();
        point.wallMs = in.readLong();
        point.voltageMv = in.readInt();
        point.soc = in.readDouble();
        point.counterKwh = in.readDouble();
        point.camera = in.readByte();
        point.sentry = in.readByte();
        point.recharge = in.readByte();
        point.rechargeTransitionWallMs = in.readLong();
        point.plugged = in.readBoolean();
        point.flags = in.readInt();
        return point;
    }
}
