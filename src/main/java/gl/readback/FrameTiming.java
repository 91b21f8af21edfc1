package gl.readback;

/**
 * How often an output takes a frame: one every intervalNs nanoseconds, 0 for every frame. The
 * encoder side names it OutputCallback, StreamConfig and FrameTiming; CodecSurfaceTarget caps its
 * codec's frame rate from it.
 */
public final class FrameTiming {
    public final long intervalNs;

    public FrameTiming(long intervalNs) {
        this.intervalNs = intervalNs;
    }

    /** One frame every 1/fps seconds, e.g. 10 gives 100000000 ns; 0 or less takes every frame. */
    public static FrameTiming forFrameRate(int fps) {
        return new FrameTiming(fps > 0 ? 1000000000L / fps : 0L);
    }
}
