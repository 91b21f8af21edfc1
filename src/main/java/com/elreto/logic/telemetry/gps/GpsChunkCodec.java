/*
 * Packs a list of GpsPoint samples into a compact byte chunk and unpacks it again. encode writes a
 * header, which is four magic bytes, a version byte and a varint sample count. It then writes the
 * first sample's fields as zig-zag varints, each later sample as per-field differences from the
 * one before, and a big-endian CRC32 of all of that as a four-byte trailer. decode checks the
 * trailer first, then walks the body with a ByteReader bounded to stop before the trailer,
 * rebuilding each sample with overflow-checked additions and rejecting any leftover bytes.
 * summarize encodes the samples and bundles the bytes with their time span and latitude/longitude
 * bounding box in a ChunkSummary.
 */
package com.elreto.logic.telemetry.gps;

import app.trackdb.GpsPoint;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

public final class GpsChunkCodec {

    /**
     * The accepted sample count, 1 to 1,000,000, is the same range decode checks when reading the
     * count back.
     */
    public static byte[] encode(ArrayList<GpsPoint> rawSamples) {
        if (rawSamples == null || rawSamples.isEmpty()) {
            throw new IllegalArgumentException("GPS chunk 不能为空");
        }
        if (rawSamples.size() > 1000000) {
            throw new IllegalArgumentException("GPS chunk 样本数过大: " + rawSamples.size());
        }
        // The initial capacity estimates 32 bytes per sample plus 16 for the header, capped at 64
        // KiB; the stream grows past that as needed.
        ByteArrayOutputStream body = new ByteArrayOutputStream(
                Math.min(65536, rawSamples.size() * 32 + 16));
        // Magic "GPS1" followed by the format version
        body.write('G');
        body.write('P');
        body.write('S');
        body.write('1');
        body.write(1);
        // Sample count as an unsigned varint
        long remaining = rawSamples.size();
        // Seven bits go out per byte, low group first, with the high bit meaning more bytes
        // follow; a count of 300 is written as 0xAC then 0x02.
        while ((remaining & ~0x7FL) != 0L) {
            body.write((int) ((remaining & 0x7FL) | 0x80L));
            remaining >>>= 7;
        }
        body.write((int) remaining);
        // The first sample is written in full and becomes the base that the first delta is taken
        // against.
        GpsPoint previous = rawSamples.get(0);
        writeSignedVarint(body, previous.getPointTimeMs());
        writeSignedVarint(body, previous.getElapsedTimeMs());
        writeSignedVarint(body, previous.getLatitudeE6());
        writeSignedVarint(body, previous.getLongitudeE6());
        writeSignedVarint(body, previous.getAltitudeMeters());
        writeSignedVarint(body, previous.getHeadingDegrees());
        writeSignedVarint(body, previous.getSpeedTenthKmh());
        writeSignedVarint(body, previous.getAccuracyCm());
        body.write(previous.isValid() ? 1 : 0);
        // Following samples are stored as deltas to the previous one
        for (int i = 1; i < rawSamples.size(); i++) {
            GpsPoint current = rawSamples.get(i);
            writeSignedVarint(body, current.getPointTimeMs() - previous.getPointTimeMs());
            writeSignedVarint(body, current.getElapsedTimeMs() - previous.getElapsedTimeMs());
            writeSignedVarint(body, current.getLatitudeE6() - previous.getLatitudeE6());
            writeSignedVarint(body, current.getLongitudeE6() - previous.getLongitudeE6());
            writeSignedVarint(body, current.getAltitudeMeters() - previous.getAltitudeMeters());
            writeSignedVarint(body, current.getHeadingDegrees() - previous.getHeadingDegrees());
            writeSignedVarint(body, current.getSpeedTenthKmh() - previous.getSpeedTenthKmh());
            writeSignedVarint(body, current.getAccuracyCm() - previous.getAccuracyCm());
            // The validity flag is not delta-coded; every sample carries it as a plain 0 or 1
            // byte.
            body.write(current.isValid() ? 1 : 0);
            previous = current;
        }
        // The CRC covers every byte from the magic through the last sample, which is exactly the
        // range decode recomputes it over.
        byte[] bodyBytes = body.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(bodyBytes);
        long checksum = crc.getValue();
        // Big-endian CRC32 trailer
        ByteArrayOutputStream encoded = new ByteArrayOutputStream(bodyBytes.length + 4);
        encoded.write(bodyBytes, 0, bodyBytes.length);
        encoded.write((int) ((checksum >>> 24) & 0xFF));
        encoded.write((int) ((checksum >>> 16) & 0xFF));
        encoded.write((int) ((checksum >>> 8) & 0xFF));
        encoded.write((int) (checksum & 0xFF));
        return encoded.toByteArray();
    }

    /**
     * Checks run in order: length, CRC, magic, version, count, sample fields, then trailing bytes.
     * Any failure throws IllegalArgumentException, so a corrupt chunk never yields a partial list,
     * and the returned list cannot be modified.
     */
    public static List<GpsPoint> decode(byte[] encoded) {
        // At least one body byte plus the four-byte trailer is required.
        if (encoded == null || encoded.length <= 4) {
            throw new IllegalArgumentException("GPS chunk payload 为空");
        }
        int stored = readBigEndianInt(encoded.length - 4, encoded);
        CRC32 crc = new CRC32();
        crc.update(encoded, 0, encoded.length - 4);
        // Casting the CRC's 32-bit long value to int gives the same bit pattern readBigEndianInt
        // built from the trailer, so the two compare directly.
        if ((int) crc.getValue() != stored) {
            throw new IllegalArgumentException("GPS chunk CRC 校验失败");
        }
        // The limit stops reads before the trailer, so CRC bytes are never parsed as sample data.
        ByteReader reader = new ByteReader(encoded, encoded.length - 4);
        // Fewer than four body bytes leaves no room for the magic.
        if (reader.position > reader.limit - 4) {
            throw new IllegalArgumentException("GPS chunk payload 截断");
        }
        int magic = readBigEndianInt(reader.position, encoded);
        reader.position += 4;
        // "GPS1"
        if (magic != 1196446513) {
            throw new IllegalArgumentException("GPS chunk magic 不匹配");
        }
        int version = reader.readUnsignedByte();
        if (version != 1) {
            throw new IllegalArgumentException("不支持的 GPS chunk 版本: " + version);
        }
        // Bounding the count before allocating keeps the int cast on the next line in range.
        long rawCount = reader.readVarint();
        if (rawCount <= 0L || rawCount > 1000000L) {
            throw new IllegalArgumentException("GPS chunk 样本数非法: " + rawCount);
        }
        ArrayList<GpsPoint> samples = new ArrayList<>((int) rawCount);
        // Java evaluates arguments left to right, so the reads consume fields in the order encode
        // wrote them; the four int fields are narrowed with toIntChecked.
        GpsPoint previous = new GpsPoint(
                ByteReader.readSignedVarint(reader),
                ByteReader.readSignedVarint(reader),
                ByteReader.readSignedVarint(reader),
                ByteReader.readSignedVarint(reader),
                toIntChecked(ByteReader.readSignedVarint(reader)),
                toIntChecked(ByteReader.readSignedVarint(reader)),
                toIntChecked(ByteReader.readSignedVarint(reader)),
                toIntChecked(ByteReader.readSignedVarint(reader)),
                reader.readUnsignedByte() != 0);
        samples.add(previous);
        // Each delta is added to the sample decoded just before it, through checkedAdd, so a sum
        // that would overflow long throws instead of wrapping.
        for (int i = 1; i < rawCount; i++) {
            previous = new GpsPoint(
                    checkedAdd(previous.getPointTimeMs(), ByteReader.readSignedVarint(reader)),
                    checkedAdd(previous.getElapsedTimeMs(), ByteReader.readSignedVarint(reader)),
                    checkedAdd(previous.getLatitudeE6(), ByteReader.readSignedVarint(reader)),
                    checkedAdd(previous.getLongitudeE6(), ByteReader.readSignedVarint(reader)),
                    toIntChecked(checkedAdd(previous.getAltitudeMeters(), ByteReader.readSignedVarint(reader))),
                    toIntChecked(checkedAdd(previous.getHeadingDegrees(), ByteReader.readSignedVarint(reader))),
                    toIntChecked(checkedAdd(previous.getSpeedTenthKmh(), ByteReader.readSignedVarint(reader))),
                    toIntChecked(checkedAdd(previous.getAccuracyCm(), ByteReader.readSignedVarint(reader))),
                    reader.readUnsignedByte() != 0);
            samples.add(previous);
        }
        // Bytes left between the last sample and the trailer mean the count and the body disagree.
        if (reader.position != reader.limit) {
            throw new IllegalArgumentException("GPS chunk 尾部存在多余数据");
        }
        return Collections.unmodifiableList(samples);
    }

    /**
     * Encoding first means invalid input throws before any bounds are computed, and the same bytes
     * end up in the summary.
     */
    public static ChunkSummary summarize(ArrayList<GpsPoint> rawSamples) {
        if (rawSamples == null || rawSamples.isEmpty()) {
            throw new IllegalArgumentException("GPS chunk 不能为空");
        }
        byte[] encoded = encode(rawSamples);
        // Bounds start at the opposite extremes so the first sample sets both min and max; with a
        // single sample, min equals max.
        long minLongitudeE6 = Long.MAX_VALUE;
        long maxLongitudeE6 = Long.MIN_VALUE;
        long minLatitudeE6 = Long.MAX_VALUE;
        long maxLatitudeE6 = Long.MIN_VALUE;
        for (GpsPoint point : rawSamples) {
            minLongitudeE6 = Math.min(minLongitudeE6, point.getLongitudeE6());
            maxLongitudeE6 = Math.max(maxLongitudeE6, point.getLongitudeE6());
            minLatitudeE6 = Math.min(minLatitudeE6, point.getLatitudeE6());
            maxLatitudeE6 = Math.max(maxLatitudeE6, point.getLatitudeE6());
        }
        // Start and end come from the first and last list positions rather than the smallest and
        // largest times, so they follow list order.
        GpsPoint first = rawSamples.get(0);
        GpsPoint last = rawSamples.get(rawSamples.size() - 1);
        return new ChunkSummary(first.getPointTimeMs(), last.getPointTimeMs(),
                first.getElapsedTimeMs(), last.getElapsedTimeMs(), rawSamples.size(),
                minLongitudeE6, maxLongitudeE6, minLatitudeE6, maxLatitudeE6, encoded);
    }

    /**
     * Builds an int from four bytes, most significant first; masking with 0xFF stops negative
     * bytes from sign-extending. offset through offset+3 must lie inside data.
     */
    public static int readBigEndianInt(int offset, byte[] data) {
        return ((data[offset] & 0xFF) << 24)
                | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8)
                | (data[offset + 3] & 0xFF);
    }

    /**
     * Used for fields the point stores as int; a value outside the int range throws instead of
     * being truncated by the cast.
     */
    public static int toIntChecked(long value) {
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("GPS chunk 整数字段溢出: " + value);
        }
        return (int) value;
    }

    /**
     * Turns Math.addExact's ArithmeticException into IllegalArgumentException, so decode callers
     * see one exception type for every malformed chunk.
     */
    public static long checkedAdd(long left, long right) {
        try {
            return Math.addExact(left, right);
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("GPS chunk 时间或坐标溢出", e);
        }
    }

    // Zig-zag encodes the value and writes it as a varint
    public static void writeSignedVarint(ByteArrayOutputStream output, long value) {
        // Mapping examples: 0→0, -1→1, 1→2, -2→3, so a negative delta costs as few bytes as a
        // positive one of the same size.
        long remaining = (value << 1) ^ (value >> 63);
        while ((remaining & ~0x7FL) != 0L) {
            output.write((int) ((remaining & 0x7FL) | 0x80L));
            remaining >>>= 7;
        }
        output.write((int) remaining);
    }

    /**
     * Pairs the encoded chunk with metadata summarize computed from the same samples; encoded is
     * stored as the array reference passed in.
     */
    public static final class ChunkSummary {

        public final long startTimeMs;
        public final long endTimeMs;
        public final long startElapsedTimeMs;
        public final long endElapsedTimeMs;
        public final int sampleCount;
        public final long minLongitudeE6;
        public final long maxLongitudeE6;
        public final long minLatitudeE6;
        public final long maxLatitudeE6;
        public final byte[] encoded;

        public ChunkSummary(long startTimeMs,
                            long endTimeMs,
                            long startElapsedTimeMs,
                            long endElapsedTimeMs,
                            int sampleCount,
                            long minLongitudeE6,
                            long maxLongitudeE6,
                            long minLatitudeE6,
                            long maxLatitudeE6,
                            byte[] encoded) {
            this.startTimeMs = startTimeMs;
            this.endTimeMs = endTimeMs;
            this.startElapsedTimeMs = startElapsedTimeMs;
            this.endElapsedTimeMs = endElapsedTimeMs;
            this.sampleCount = sampleCount;
            this.minLongitudeE6 = minLongitudeE6;
            this.maxLongitudeE6 = maxLongitudeE6;
            this.minLatitudeE6 = minLatitudeE6;
            this.maxLatitudeE6 = maxLatitudeE6;
            this.encoded = encoded;
        }
    }

    /**
     * Cursor over data that stops at limit; position starts at 0 and advances with every byte
     * read.
     */
    public static final class ByteReader {

        public final byte[] data;
        public final int limit;
        public int position;

        public ByteReader(byte[] data, int limit) {
            this.data = data;
            this.limit = limit;
        }

        public final int readUnsignedByte() {
            // A position past limit-1 means no byte is left before the limit.
            if (position > limit - 1) {
                throw new IllegalArgumentException("GPS chunk payload 截断");
            }
            return data[position++] & 0xFF;
        }

        /**
         * Reads seven bits per byte, low group first, until a byte without the high bit. At shift
         * 63 only one bit of the long remains, so that byte may carry only its lowest bit;
         * anything else throws.
         */
        public final long readVarint() {
            long result = 0L;
            for (int shift = 0; shift < 64; shift += 7) {
                int value = readUnsignedByte();
                if (shift == 63 && (value & 0xFE) != 0) {
                    throw new IllegalArgumentException("GPS chunk varint 溢出");
                }
                result |= ((long) (value & 0x7F)) << shift;
                if ((value & 0x80) == 0) {
                    return result;
                }
            }
            throw new IllegalArgumentException("GPS chunk varint 过长");
        }

        /**
         * Undoes zig-zag: 3 becomes (3>>>1) ^ -(1) = 1 ^ -1 = -2, and 4 becomes 2 ^ 0 = 2.
         */
        public static long readSignedVarint(ByteReader reader) {
            long zigZag = reader.readVarint();
            return (zigZag >>> 1) ^ -(zigZag & 1L);
        }
    }
}
