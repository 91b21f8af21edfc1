/*
 * Base for a closeable that holds an optional ResourceHandle, a reference count that starts at one
 * and a timeout that defaults to Long.MAX_VALUE milliseconds.
 */
package app.resource;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public abstract class TimedResource implements Closeable {
    public final Object lock = new Object();


    public final long timeout;
    public final TimeUnit timeUnit;

    public int          refCount = 1;
    @Nullable public ResourceHandle resource;

    public TimedResource() {
        timeout = Long.MAX_VALUE;
        timeUnit = TimeUnit.MILLISECONDS;
    }

    @Override
    public final void close() throws IOException {
        // close() neither takes lock nor changes refCount; a second call finds resource null and
        // does nothing.
        if (resource != null) {
            resource.close();
            resource = null;
        }
    }

}
