package app.dispatch;

/**
 * The car readings a recording's watermark shows (DiplusStateSync keeps them current); version
 * grows with every change, and update copies a consistent set into a renderer's FrameState.
 */
public final class FrameTimer {
    public volatile int level;
    public volatile int mode = 1;
    public volatile int flagOne;
    public volatile int flagTwo;
    public volatile String speedText = "0km/h";
    public volatile int connected;
    public volatile int calibrationEvent;
    public volatile int indicatorOne;
    public volatile int indicatorTwo;
    public volatile int indicatorThree;
    public volatile int indicatorFour;
    public volatile int version;

    /** What one drawn frame shows. */
    public static final class FrameState {
        public long timeMs;
        /** The second the shown clock text was made for; the text changes once per second. */
        public long shownSecond = Long.MIN_VALUE;
        public int version = -1;
        public boolean changed;
        public int level;
        public int mode;
        public int flagOne;
        public int flagTwo;
        public String speedText = "";
        public int connected;
        public int calibrationEvent;
        public int indicatorOne;
        public int indicatorTwo;
        public int indicatorThree;
        public int indicatorFour;
    }

    /** Copies the readings into out; out.changed tells whether anything shown differs. */
    public synchronized void update(long nowMs, FrameState out) {
        long second = nowMs / 1000L;
        int v = version;
        out.changed = v != out.version || second != out.shownSecond;
        out.timeMs = nowMs;
        if (!out.changed) {
            return;
        }
        out.shownSecond = second;
        out.version = v;
        out.level = level;
        out.mode = mode;
        out.flagOne = flagOne;
        out.flagTwo = flagTwo;
        out.speedText = speedText;
        out.connected = connected;
        out.calibrationEvent = calibrationEvent;
        out.indicatorOne = indicatorOne;
        out.indicatorTwo = indicatorTwo;
        out.indicatorThree = indicatorThree;
        out.indicatorFour = indicatorFour;
    }
}
