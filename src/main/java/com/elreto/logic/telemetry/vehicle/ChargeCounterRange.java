/*
 * Tracks the first and last readings of an integer energy counter over time. It also carries three
 * flags: a counter reset, whether the last reading is an end reading, and whether the range began
 * from a start reading. Single readings come from sample and grow into ranges through merge in
 * time order. delta gives the counter increase for a session only when both ends line up with that
 * session, and encode and decode store the range as 27 bytes.
 */
package com.elreto.logic.telemetry.vehicle;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Objects;

/** Observed interval of a charge energy counter, encodable to a fixed-size byte array. */
public final class ChargeCounterRange implements Serializable {

    /**
     * Two longs, two ints and three flag bytes give 8*2 + 4*2 + 3 = 27 bytes.
     */
    public static final int ENCODED_BYTES = Long.BYTES * 2 + Integer.BYTES * 2 + 3;
    /**
     * The session boundary slack used by delta is 15 seconds on each checked side.
     */
    public static final long BOUNDARY_TOLERANCE_MS = 15_000L;

    private static final long serialVersionUID = 1L;

    public final long firstWallMs;
    public final long lastWallMs;
    public final int firstKwh;
    public final int lastKwh;
    public final boolean reset;
    public final boolean endReading;
    public final boolean hasStart;

    public ChargeCounterRange(long firstWallMs,
                              long lastWallMs,
                              int firstKwh,
                              int lastKwh,
                              boolean reset,
                              boolean endReading,
                              boolean hasStart) {
        this.firstWallMs = firstWallMs;
        this.lastWallMs = lastWallMs;
        this.firstKwh = firstKwh;
        this.lastKwh = lastKwh;
        this.reset = reset;
        this.endReading = endReading;
        this.hasStart = hasStart;
    }

    /**
     * Returns null for a non-positive time or a negative reading. A single reading has equal first
     * and last values, and a reading that is not an end reading counts as a start, so hasStart is
     * always the inverse of endReading here.
     */
    public static ChargeCounterRange sample(long wallMs, int kwh, boolean endReading) {
        if (wallMs <= 0L || kwh < 0) {
            return null;
        }
        return new ChargeCounterRange(wallMs, wallMs, kwh, kwh, false, endReading, !endReading);
    }

    /**
     * A range that does not end later than this one, including a duplicate or out-of-order one,
     * returns this unchanged. A range with a start replaces one without. Otherwise the result
     * keeps this range's first time, first reading and hasStart, and takes next's last time, last
     * reading and endReading.
     */
    public ChargeCounterRange merge(ChargeCounterRange next) {
        if (next == null || next.lastWallMs <= lastWallMs) {
            return this;
        }
        if (!hasStart && next.hasStart) {
            return next;
        }
        // A reset is carried forward or raised when the counter went down, e.g. this ends at 120
        // and next ends at 80, or next starts after this ends with a first reading below 120.
        boolean mergedReset = reset || next.reset
                || next.lastKwh < lastKwh
                || (next.firstWallMs > lastWallMs && next.firstKwh < lastKwh);
        return new ChargeCounterRange(
                firstWallMs,
                next.lastWallMs,
                firstKwh,
                next.lastKwh,
                mergedReset,
                next.endReading,
                hasStart);
    }

    /**
     * Returns -1 unless the range has a start, ends on an end reading, saw no reset, spans
     * positive time and did not decrease.
     */
    public double delta(long sessionStartWallMs, long sessionEndWallMs) {
        if (!hasStart || !endReading || reset || lastWallMs <= firstWallMs || lastKwh < firstKwh) {
            return -1d;
        }
        // The first reading must lie within 15 s of the session start, and the last reading must
        // be no earlier than 15 s before the session end. For example, a start of 100000 accepts
        // firstWallMs from 85000 to 115000, and a later last reading is never rejected.
        if (firstWallMs < sessionStartWallMs - BOUNDARY_TOLERANCE_MS
                || firstWallMs > sessionStartWallMs + BOUNDARY_TOLERANCE_MS
                || lastWallMs < sessionEndWallMs - BOUNDARY_TOLERANCE_MS) {
            return -1d;
        }
        // The int difference is widened to double, e.g. 57 - 42 gives 15.0.
        return lastKwh - firstKwh;
    }

    /**
     * ByteBuffer writes big-endian by default, and decode must read the fields back in this same
     * order.
     */
    public byte[] encode() {
        return ByteBuffer.allocate(ENCODED_BYTES)
                .putLong(firstWallMs)
                .putLong(lastWallMs)
                .putInt(firstKwh)
                .putInt(lastKwh)
                .put((byte) (reset ? 1 : 0))
                .put((byte) (endReading ? 1 : 0))
                .put((byte) (hasStart ? 1 : 0))
                .array();
    }

    /**
     * Returns null for null or wrong-length input. Decoded values with a non-positive first time,
     * a last time before the first, or a negative reading are also rejected.
     */
    public static ChargeCounterRange decode(byte[] value) {
        if (value == null || value.length != ENCODED_BYTES) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(value);
        ChargeCounterRange range = new ChargeCounterRange(
                buffer.getLong(),
                buffer.getLong(),
                buffer.getInt(),
                buffer.getInt(),
                buffer.get() != 0,
                buffer.get() != 0,
                buffer.get() != 0);
        if (range.firstWallMs <= 0L
                || range.lastWallMs < range.firstWallMs
                || range.firstKwh < 0
                || range.lastKwh < 0) {
            return null;
        }
        return range;
    }

    /**
     * Compares all seven fields, and hashCode hashes the same seven so equal ranges share a hash.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof ChargeCounterRange && this.firstWallMs == ((ChargeCounterRange) other).firstWallMs
                && this.lastWallMs == ((ChargeCounterRange) other).lastWallMs
                && this.firstKwh == ((ChargeCounterRange) other).firstKwh
                && this.lastKwh == ((ChargeCounterRange) other).lastKwh
                && this.reset == ((ChargeCounterRange) other).reset
                && this.endReading == ((ChargeCounterRange) other).endReading
                && this.hasStart == ((ChargeCounterRange) other).hasStart;
    }

    @Override
    public int hashCode() {
        return Objects.hash(firstWallMs, lastWallMs, firstKwh, lastKwh, reset, endReading, hasStart);
    }
}
