package app.dispatch;

import java.util.ArrayDeque;

/** Frames waiting for a throttled output's worker; busy while the worker draws one. */
public final class FrameQueue {
    public final ArrayDeque<FanoutRenderer.FrameBatch> items = new ArrayDeque<>();
    public boolean busy;
}
