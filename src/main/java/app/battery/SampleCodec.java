/*
 * Converts battery charge-curve sessions into a checksummed binary record and back, and wraps a
 * record in a chunk that also carries an index and a source generation. encodeSession writes the
 * first sample in full. Each later sample is written as two time deltas, a bit mask of the fields
 * that changed, and deltas for only those fields. decodeSamples reads the same fields in the same
 * order against the previous sample to rebuild each one. decodeRecord checks the magic, version,
 * header bounds, exact length and CRC32 before it decodes any samples, and decode strips the
 * 16-byte chunk prefix and passes the rest to decodeRecord. All variable-length integers use
 * unsigned LEB128 varints, with zigzag for signed deltas, so the encoder and decoder must keep the
 * same field order and mask bits.
 */
package app.battery;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Every member is static, and the constants below are shared by the encoder and the decoder so
 * that both agree on the layout.
 */
public final class SampleCodec {
    /**
     * decodeRecord rejects any record whose version field differs from this value, so changing it
     * makes records written with the old value unreadable.
     */
    static final int MVCD_VERSION = 2;
    /**
     * Used only as a minimum-length guard: decodeRecord rejects shorter input, and decode adds the
     * 16-byte chunk prefix to it.
     */
    static final int MVCD_HEADER_BYTES = 40;
    /**
     * The trailing CRC32 is stored as one four-byte int, and decodeRecord reserves this many bytes
     * after the payload.
     */
    static final int MVCD_TRAILER_BYTES = Integer.BYTES;
    /**
     * This is the first int of every session record, and decodeRecord rejects input that does not
     * start with it.
     */
    private static final int MAGIC = 0x44434331;

    /**
     * Holds the finished record bytes; the constructor stores the array as given, without copying
     * it.
     */
    public static final class EncodedRecord {
        public final byte[] bytes;
        public EncodedRecord(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    /**
     * Decoded form of one record, which decodeRecord fills from the header fields and the samples
     * rebuilt by decodeSamples.
     */
    public static final class SessionRecord {
        public final long sessionId;
        public final int flags;
        public final long startMs;
        public final List<CurveSample> points;
        public SessionRecord(
                long sessionId,
                int flags,
                long startMs,
                ArrayList<CurveSample> points) {
            this.sessionId = sessionId;
            this.flags = flags;
            this.startMs = startMs;
            this.points = points;
        }
    }

    /**
     * Record layout: magic, version, session id, flags, start time, point count,
     * payload length, payload, CRC32 of the payload. The payload holds the first
     * sample in full and each further sample as deltas of the fields that changed.
     */
    public static EncodedRecord encodeSession(
            long sessionId,
            int flags,
            long startMs,
            ArrayList<CurveSample> points) {
        // decodeRecord rejects a non-positive session id, so the encoder refuses it here instead
        // of writing a record that cannot be read back.
        if (sessionId <= 0) {
            throw new IllegalArgumentException("sessionId <= 0");
        }
        // At least one point is needed because the first sample is written in full, and
        // decodeSamples always reads one full sample before any deltas.
        if (points == null || points.isEmpty()) {
            throw new IllegalArgumentException("points empty");
        }
        // decodeRecord caps the point count at 10000, so a larger record could not be read back.
        if (points.size() > 10000) {
            throw new IllegalArgumentException("too many points");
        }
        try {
            // Twelve bytes per point only sets the starting capacity; the buffer grows as needed.
            ByteArrayOutputStream payloadBytes =
                    new ByteArrayOutputStream(points.size() * 12);
            try (DataOutputStream payload = new DataOutputStream(payloadBytes)) {
                // previous always holds the last sample written, and every delta in the loop is
                // taken against it.
                CurveSample previous = points.get(0);
                writeSample(payload, previous);
                for (int i = 1; i < points.size(); i++) {
                    CurveSample current = points.get(i);
                    // Strictly increasing times keep both time deltas positive, so they can be
                    // written as unsigned varints instead of zigzag; an equal or earlier time
                    // aborts the whole encode.
                    if (current.wallMs <= previous.wallMs
                            || current.elapsedMs <= previous.elapsedMs) {
                        throw new IllegalArgumentException("point time is not increasing");
                    }
                    writeVarint(payload, current.wallMs - previous.wallMs);
                    writeVarint(payload, current.elapsedMs - previous.elapsedMs);
                    // Only fields whose bit is set are written. Example: if socPermille moves from
                    // 500 to 510 and powerW also changes, the mask is 0x81, written as the bytes
                    // 0x81 0x01, followed by zigzag 20 for the +10 and then the power delta.
                    int mask = diffMask(previous, current);
                    writeVarint(payload, mask);
                    if ((mask & 0x01) != 0) {
                        writeZigzagLong(
                                payload,
                                current.socPermille - previous.socPermille);
                    }
                    if ((mask & 0x02) != 0) {
                        writeZigzagLong(
                                payload,
                                current.highMv - previous.highMv);
                    }
                    if ((mask & 0x04) != 0) {
                        writeZigzagLong(
                                payload,
                                current.lowMv - previous.lowMv);
                    }
                    if ((mask & 0x08) != 0) {
                        writeZigzagLong(
                                payload,
                                current.highDeciC - previous.highDeciC);
                    }
                    if ((mask & 0x10) != 0) {
                        writeZigzagLong(
                                payload,
                                current.lowDeciC - previous.lowDeciC);
                    }
                    // The power bit 0x80 is written before the 0x20 and 0x40 fields, and
                    // decodeSamples reads them in the same order, so the two orders must change
                    // together.
                    if ((mask & 0x80) != 0) {
                        writeZigzagLong(
                                payload,
                                current.powerW - previous.powerW);
                    }
                    // The XOR is written unsigned, and decodeSamples XORs it into the previous
                    // word to get the new one back. Example: going from 0b0101 to 0b0111 writes
                    // 0b0010.
                    if ((mask & 0x20) != 0) {
                        writeVarint(
                                payload,
                                current.flagWord ^ previous.flagWord);
                    }
                    if ((mask & 0x40) != 0) {
                        writeZigzagLong(
                                payload,
                                current.tempDeciC - previous.tempDeciC);
                    }
                    previous = current;
                }
            }
            // The CRC covers only the payload bytes, not the header fields.
            byte[] payload = payloadBytes.toByteArray();
            CRC32 crc = new CRC32();
            crc.update(payload);

            // The 64 spare bytes leave room for the fixed header and trailer; like the payload
            // size above, this only sets the starting capacity.
            ByteArrayOutputStream record =
                    new ByteArrayOutputStream(payload.length + 64);
            try (DataOutputStream out = new DataOutputStream(record)) {
                out.writeInt(MAGIC);
                out.writeInt(MVCD_VERSION);
                out.writeLong(sessionId);
                out.writeInt(flags);
                out.writeLong(startMs);
                // The payload has no end marker, so decodeSamples stops after exactly this many
                // samples.
                out.writeInt(points.size());
                // The length lets decodeRecord split the payload from the trailing CRC and bound
                // it before allocating.
                out.writeInt(payload.length);
                out.write(payload);
                // A CRC32 value fits in 32 bits, so the cast loses nothing, and decodeRecord masks
                // it back to an unsigned long before comparing.
                out.writeInt((int) crc.getValue());
            }
            return new EncodedRecord(record.toByteArray());
        } catch (IOException e) {
            // Every write goes to an in-memory buffer, so the checked IOException is rethrown
            // unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    /** One chunk of a charge-curve spool: its index, the source generation and its samples. */
    public static final class Chunk {
        public final long sessionId;
        public final int index;
        public final long sourceGeneration;
        public final List<CurveSample> samples;
        public Chunk(long sessionId, int index, long sourceGeneration, ArrayList<CurveSample> samples) {
            this.sessionId = sessionId;
            this.index = index;
            this.sourceGeneration = sourceGeneration;
            this.samples = samples;
        }
    }

    /**
     * This is the first int of every chunk, and decode rejects input that does not start with it.
     */
    private static final int CHUNK_MAGIC = 0x44434b31;

    /** Chunk layout: magic, index, source generation, then the session record of its samples. */
    public static byte[] encode(Chunk chunk) {
        // The inner record uses flags 0 and the first sample's wall time as its start. decode
        // keeps neither value, only the session id and the samples. The copy is needed because
        // encodeSession takes an ArrayList.
        byte[] record = encodeSession(chunk.sessionId, 0, chunk.samples.get(0).wallMs,
                new ArrayList<>(chunk.samples)).bytes;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(record.length + 16);
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(CHUNK_MAGIC);
            // The prefix is 4 + 4 + 8 = 16 bytes (magic, index, generation), and decode relies on
            // that fixed size to find where the record starts.
            out.writeInt(chunk.index);
            out.writeLong(chunk.sourceGeneration);
            out.write(record);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static Chunk decode(byte[] bytes) {
        // The input must hold the chunk prefix plus the minimum record length before anything is
        // read.
        if (bytes.length < 16 + MVCD_HEADER_BYTES) {
            throw new IllegalArgumentException("chunk too short");
        }
        // ByteBuffer reads big-endian by default, which matches the byte order DataOutputStream
        // used in encode.
        ByteBuffer head = ByteBuffer.wrap(bytes);
        if (head.getInt() != CHUNK_MAGIC) {
            throw new IllegalArgumentException("bad chunk magic");
        }
        int index = head.getInt();
        long sourceGeneration = head.getLong();
        // The copy starts right after the 16-byte prefix and runs to the end, so decodeRecord's
        // trailing-bytes check applies to the record alone.
        SessionRecord record = decodeRecord(Arrays.copyOfRange(bytes, 16, bytes.length));
        // The session id comes from the inner record; its flags and start time are dropped.
        return new Chunk(record.sessionId, index, sourceGeneration, new ArrayList<>(record.points));
    }

    public static SessionRecord decodeRecord(byte[] fileBytes) {
        if (fileBytes.length < MVCD_HEADER_BYTES) {
            throw new IllegalArgumentException("record too short");
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(fileBytes))) {
            if (in.readInt() != MAGIC) {
                throw new IllegalArgumentException("bad magic");
            }
            if (in.readInt() != MVCD_VERSION) {
                throw new IllegalArgumentException("bad version");
            }
            long sessionId = in.readLong();
            int flags = in.readInt();
            long startMs = in.readLong();
            int sampleCount = in.readInt();
            int payloadLength = in.readInt();
            // All header rules are checked before the payload array is allocated, so a corrupt
            // length cannot request an oversized array. The payload plus the four-byte CRC must
            // fit in the bytes left: if 64 bytes remain after the header, payloadLength can be at
            // most 60.
            if (sessionId <= 0
                    || sampleCount <= 0
                    || sampleCount > 10000
                    || payloadLength <= 0
                    || payloadLength > in.available() - MVCD_TRAILER_BYTES) {
                throw new IllegalArgumentException("bad header");
            }
            byte[] payload = new byte[payloadLength];
            in.readFully(payload);
            // Masking to an unsigned long makes the stored value comparable with CRC32.getValue,
            // which is never negative.
            long expectedCrc = in.readInt() & 0xffffffffL;
            // Nothing may follow the CRC, so a record with extra bytes appended is rejected.
            if (in.available() != 0) {
                throw new IllegalArgumentException("trailing bytes");
            }
            // The checksum is verified before any deltas are replayed, so a damaged payload fails
            // here instead of producing wrong samples.
            CRC32 crc = new CRC32();
            crc.update(payload);
            if (crc.getValue() != expectedCrc) {
                throw new IllegalArgumentException("crc mismatch");
            }
            return new SessionRecord(sessionId, flags, startMs, decodeSamples(sampleCount, payload));
        } catch (IOException e) {
            // Input that ends in the middle of a field raises EOFException from the stream, and
            // that is reported here as an invalid record.
            throw new IllegalArgumentException("invalid record", e);
        }
    }

    /**
     * Rebuilds exactly sampleCount samples from a payload written by encodeSession. Each later
     * sample starts as a copy of the previous one and takes only the fields its mask names.
     */
    public static ArrayList<CurveSample> decodeSamples(int sampleCount, byte[] payload)
            throws IOException {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload))) {
            ArrayList<CurveSample> points = new ArrayList<>(sampleCount);
            // Java evaluates constructor arguments left to right, so these reads follow
            // writeSample's write order.
            CurveSample previous = new CurveSample(
                    in.readLong(),
                    in.readLong(),
                    (int) readZigzagLong(in),
                    (int) readZigzagLong(in),
                    (int) readZigzagLong(in),
                    (int) readZigzagLong(in),
                    (int) readZigzagLong(in),
                    (int) readZigzagLong(in),
                    readVarint(in),
                    (int) readZigzagLong(in));
            points.add(previous);
            // The count from the header alone ends the loop, because the payload has no end
            // marker.
            while (points.size() < sampleCount) {
                // Math.addExact makes a delta that would overflow throw ArithmeticException
                // instead of wrapping around.
                long wallMs = Math.addExact(previous.wallMs, readVarint(in));
                long elapsedMs = Math.addExact(previous.elapsedMs, readVarint(in));
                int mask = (int) readVarint(in);
                // Each field starts at its previous value, so a clear mask bit means the field did
                // not change.
                int socPermille = previous.socPermille;
                int highMv = previous.highMv;
                int lowMv = previous.lowMv;
                int highDeciC = previous.highDeciC;
                int lowDeciC = previous.lowDeciC;
                int powerW = previous.powerW;
                long flagWord = previous.flagWord;
                int tempDeciC = previous.tempDeciC;
                if ((mask & 0x01) != 0) {
                    socPermille = Math.addExact(socPermille, (int) readZigzagLong(in));
                }
                if ((mask & 0x02) != 0) {
                    highMv = Math.addExact(highMv, (int) readZigzagLong(in));
                }
                if ((mask & 0x04) != 0) {
                    lowMv = Math.addExact(lowMv, (int) readZigzagLong(in));
                }
                if ((mask & 0x08) != 0) {
                    highDeciC = Math.addExact(highDeciC, (int) readZigzagLong(in));
                }
                if ((mask & 0x10) != 0) {
                    lowDeciC = Math.addExact(lowDeciC, (int) readZigzagLong(in));
                }
                // This follows encodeSession's order, where power comes before the 0x20 and 0x40
                // fields.
                if ((mask & 0x80) != 0) {
                    powerW = Math.addExact(powerW, (int) readZigzagLong(in));
                }
                if ((mask & 0x20) != 0) {
                    flagWord ^= readVarint(in);
                }
                if ((mask & 0x40) != 0) {
                    tempDeciC = Math.addExact(tempDeciC, (int) readZigzagLong(in));
                }
                previous = new CurveSample(
                        wallMs,
                        elapsedMs,
                        socPermille,
                        highMv,
                        lowMv,
                        highDeciC,
                        lowDeciC,
                        powerW,
                        flagWord,
                        tempDeciC);
                points.add(previous);
            }
            // Every payload byte must be used; bytes left over mean the sample count and the
            // payload disagree.
            if (in.available() != 0) {
                throw new IllegalArgumentException("payload trailing bytes");
            }
            return points;
        }
    }

    /**
     * Writes one full sample in the order decodeSamples reads it back: both times as fixed
     * eight-byte longs, flagWord as an unsigned varint, and every other field zigzag-encoded.
     */
    public static void writeSample(DataOutputStream out, CurveSample sample)
            throws IOException {
        out.writeLong(sample.wallMs);
        out.writeLong(sample.elapsedMs);
        writeZigzagLong(out, sample.socPermille);
        writeZigzagLong(out, sample.highMv);
        writeZigzagLong(out, sample.lowMv);
        writeZigzagLong(out, sample.highDeciC);
        writeZigzagLong(out, sample.lowDeciC);
        writeZigzagLong(out, sample.powerW);
        writeVarint(out, sample.flagWord);
        writeZigzagLong(out, sample.tempDeciC);
    }

    /** Bit set of the fields that differ between two consecutive samples. */
    public static int diffMask(CurveSample previous, CurveSample current) {
        // Each field has its own bit, and encodeSession and decodeSamples test the same bits. The
        // result fits in one byte, so it takes one varint byte below 0x80 and two bytes otherwise.
        int mask = 0;
        if (previous.socPermille != current.socPermille) {
            mask |= 0x01;
        }
        if (previous.highMv != current.highMv) {
            mask |= 0x02;
        }
        if (previous.lowMv != current.lowMv) {
            mask |= 0x04;
        }
        if (previous.highDeciC != current.highDeciC) {
            mask |= 0x08;
        }
        if (previous.lowDeciC != current.lowDeciC) {
            mask |= 0x10;
        }
        if (previous.powerW != current.powerW) {
            mask |= 0x80;
        }
        if (previous.flagWord != current.flagWord) {
            mask |= 0x20;
        }
        if (previous.tempDeciC != current.tempDeciC) {
            mask |= 0x40;
        }
        return mask;
    }

    /** Unsigned LEB128 encoding, seven bits per byte. */
    public static void writeVarint(DataOutputStream out, long value)
            throws IOException {
        // The loop runs while bits remain above the low seven. Each byte carries seven bits, with
        // the high bit set to mean more bytes follow. Example: 300 becomes 0xAC, then 0x02. The
        // unsigned shift makes a negative value end after ten bytes.
        while ((value & ~0x7fL) != 0L) {
            out.writeByte((int) (value & 0x7fL) | 0x80);
            value >>>= 7;
        }
        out.writeByte((int) value);
    }

    public static long readVarint(DataInputStream in) throws IOException {
        long value = 0;
        // Shifts run 0, 7, ..., 63, so at most ten bytes are read. If the tenth byte still has its
        // continuation bit set, the varint is rejected.
        for (int shift = 0; shift < 64; shift += 7) {
            int raw = in.readUnsignedByte();
            value |= ((long) (raw & 0x7f)) << shift;
            if ((raw & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("varint too long");
    }

    /** Zigzag maps signed values to unsigned ones so small negatives stay short. */
    public static void writeZigzagLong(DataOutputStream out, long value)
            throws IOException {
        // The sign bit is shifted out, and negative values are XORed with all ones, so 0, -1, 1,
        // -2 and 2 map to 0, 1, 2, 3 and 4.
        writeVarint(out, (value << 1) ^ (value >> 63));
    }

    public static long readZigzagLong(DataInputStream in) throws IOException {
        long raw = readVarint(in);
        // Undoes the mapping, with the low bit choosing the sign: 3 gives 1 ^ -1 = -2.
        return (raw >>> 1) ^ -(raw & 1);
    }
}
