/*
 * Holds 180 slots in parallel arrays, each slot keeping a timestamp and the min, max, first and
 * last sample, with separate read and write cursors. It also has a helper that saturates long
 * values into the short range.
 */
package app.calverel;

public final class PeakBuffer {
    /**
     * Shared bucket with no value array and both bounds at zero.
     */
    public static final Bucket emptyBucket = new Bucket(null, (short) 0, (short) 0);
    public int writeIndex;
    public int readIndex;
    public final long[] timestamps = new long[180];
    public final short[] minValues = new short[180];
    public final short[] maxValues = new short[180];
    public final short[] firstValues = new short[180];
    public final short[] lastValues = new short[180];

    /**
     * Saturates instead of wrapping: 40000 gives 32767 and -40000 gives -32768, where a plain cast
     * of 40000 would give -25536.
     */
    public static short clampToShort(long j) {
        if (j > 32767) {
            return Short.MAX_VALUE;
        }
        if (j < -32768) {
            return Short.MIN_VALUE;
        }
        return (short) j;
    }

    public static final class Bucket {
        public final short[] values;
        public final short low;
        public final short high;

        public Bucket(short[] sArr, short s, short s2) {
            this.values = sArr;
            this.low = s;
            this.high = s2;
        }
    }
}
