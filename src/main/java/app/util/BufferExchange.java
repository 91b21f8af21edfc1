package app.util;

/**
 * Hands frames from one producer thread to one consumer thread. running is cleared (under lock,
 * with pendingSlot reset and the lock notified) to stop a consumer waiting in take.
 */
public abstract class BufferExchange {
    public final Object lock = new Object();
    public volatile boolean running = true;
    /** The slot published and not yet taken, or -1. */
    public int pendingSlot = -1;

    /** Waits for the next published frame; null once running is cleared. */
    public abstract Object take() throws InterruptedException;
}
