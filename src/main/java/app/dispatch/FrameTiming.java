package app.dispatch;

/** The pacing of an output: at most one frame per intervalNs (0 = every frame). */
public final class FrameTiming {
    public final long intervalNs;

    public FrameTiming(long intervalNs) {
        this.intervalNs = intervalNs;
    }

    /** One frame per 1e9 / fps ns; 0 (every frame) when fps is 0 or less. */
    public static FrameTiming forFrameRate(int fps) {
        return new FrameTiming(fps <= 0 ? 0L : 1000000000L / fps);
    }
}
