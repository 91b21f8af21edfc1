package app.tordedex;

/**
 * What the ground smoothing pass remembers between frames: the time, gear and steering of the last
 * frame, the ground motion accumulated since the history buffer was written (offset and heading,
 * in metres and as cos/sin) and that motion as the shader reads it, plus why tracking last stopped.
 */
public final class ViewState {
    public final CarConfig context;
    /** SystemClock.elapsedRealtimeNanos of the last frame; 0 before the first. */
    public long stamp;
    public int count;
    public double angle;
    public double offsetX;
    public double offsetY;
    public double headingCos = 1d;
    public double headingSin;
    /** Motion for the shader: x and y offset in mesh units, then cos and sin of the turn. */
    public final float[] color = {0f, 0f, 1f, 0f};
    public String label = "";

    public ViewState(CarConfig context) {
        this.context = context;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    /** Starts the accumulated motion over, as when a new history buffer is taken. */
    public void resetMotion() {
        offsetX = 0d;
        offsetY = 0d;
        headingCos = 1d;
        headingSin = 0d;
        color[0] = 0f;
        color[1] = 0f;
        color[2] = 1f;
        color[3] = 0f;
    }

    /** Forgets everything, as after the ground transform changed. */
    public void reset() {
        stamp = 0L;
        count = 0;
        angle = 0d;
        label = "";
        resetMotion();
    }
}
