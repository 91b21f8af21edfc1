/*
 * Start and stop signals for the HTTP server: each latch opens once, and waiters on it are
 * released.
 */
package app.http.server;

import handler.StartCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Latches released by ServerStarter and ServerConfig.stop: started (or failed), stopped, and the
 * first start failure.
 */
public final class StartListener implements StartCallback {
    /**
     * Each latch has a count of 1, so a single countDown releases every current and later waiter.
     */
    public final CountDownLatch startedLatch = new CountDownLatch(1);
    public final CountDownLatch stoppedLatch = new CountDownLatch(1);
    public final AtomicReference<Throwable> errorRef = new AtomicReference<>();

    @Override
    public boolean awaitStarted(long timeout, TimeUnit unit) throws InterruptedException {
        // This returns false if the timeout passes before the start signal.
        return startedLatch.await(timeout, unit);
    }

    @Override
    public boolean awaitStopped(long timeout, TimeUnit unit) throws InterruptedException {
        return stoppedLatch.await(timeout, unit);
    }

    @Override
    public Throwable getError() {
        // This is null as long as no failure has been stored.
        return errorRef.get();
    }
}
