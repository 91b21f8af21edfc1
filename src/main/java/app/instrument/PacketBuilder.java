package app.instrument;

import java.util.Arrays;

/**
 * A small accumulator whose use is picked by kind. Kind 0 collects instrument windows as groups of
 * five ints (x, y, width, height, corner radius) in an int[] store, at most 16 groups; sequence is
 * the number of ints written. Kind 2 holds one pending text (store) for the navigation voice and
 * numbers the texts it hands out (sequence).
 */
public final class PacketBuilder {
    public static final int MAX_WINDOWS = 16;

    public final int kind;
    public Object store;
    public int sequence;

    public PacketBuilder(int kind) {
        this.kind = kind;
        if (kind == 0) store = new int[5 * 4];
    }

    /** Adds one window; an empty rectangle or a seventeenth window is left out. */
    public void addWindowRect(double radius, int x, int y, int width, int height) {
        if (width <= 0 || height <= 0 || sequence >= MAX_WINDOWS * 5) return;
        int[] values = (int[]) store;
        if (sequence + 5 > values.length) {
            values = Arrays.copyOf(values, Math.min(MAX_WINDOWS * 5, values.length * 2));
            store = values;
        }
        values[sequence++] = x;
        values[sequence++] = y;
        values[sequence++] = width;
        values[sequence++] = height;
        values[sequence++] = (int) Math.max(0L, Math.round(radius));
    }

    /** The text to speak now; each one handed out is counted. */
    public String build(String text) {
        sequence++;
        return text.trim();
    }

    /** A text kept while the voice service was away, handed out once it is back. */
    public String buildBroadcast(String stored) {
        return build(stored);
    }
}
