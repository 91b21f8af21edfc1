package app.dispatch;

/** Whether an output is throttled (drawn on its own worker from copied frames). */
public final class FrameStatus {
    public boolean active;
    public boolean requested;
    /** System.nanoTime() of the last change of requested. */
    public long requestedAt;

    public void request(boolean throttled) {
        if (requested != throttled) {
            requested = throttled;
            requestedAt = System.nanoTime();
        }
    }
}
