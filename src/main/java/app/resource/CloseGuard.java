/*
 * One-shot close flag: the first close sets it under the object's lock and wakes every thread
 * waiting on that monitor.
 */
package app.resource;

import java.io.Closeable;

public final class CloseGuard implements Closeable {
    public volatile boolean closed;

    @Override
    public void close() {
        synchronized (this) {
            if (!closed) {
                closed = true;
                notifyAll();
            }
        }
    }

}
