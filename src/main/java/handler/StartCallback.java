package handler;

import java.util.concurrent.TimeUnit;

/**
 * What a server config reports its start and stop to; the starter releases it on start, failure
 * and stop.
 */
public interface StartCallback {
    /** Waits for the start (or its failure); true if released in time. */
    boolean awaitStarted(long timeout, TimeUnit unit) throws InterruptedException;

    /** Waits for the stop; true if released in time. */
    boolean awaitStopped(long timeout, TimeUnit unit) throws InterruptedException;

    /** The failure that ended the start, or null. */
    Throwable getError();
}
