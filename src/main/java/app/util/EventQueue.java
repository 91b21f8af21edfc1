/*
 * Holds one backing object in handle: a bounded ArrayBlockingQueue, a supplied EventWatcher, or
 * one chosen by mode. enqueue assumes the queue form, and put blocks while the queue is full.
 */
package app.util;

import android.os.ParcelFileDescriptor;

import com.elreto.diplus.so.ai.Native;

import java.util.concurrent.ArrayBlockingQueue;

import event.EventWatcher;

public final class EventQueue {
    public final Object handle;

    public EventQueue(int capacity) {
        this.handle = new ArrayBlockingQueue<>(capacity);
    }

    public EventQueue(EventWatcher eventWatcher) {
        this.handle = eventWatcher;
    }

    /**
     * Mode 2 creates an EventWatcher; any other mode wraps a native eventfd in a
     * ParcelFileDescriptor. flags is ignored.
     */
    public EventQueue(int mode, @SuppressWarnings("unused") int flags) {
        // mode 为 2 时使用 EventWatcher，其余情况使用 eventfd
        handle = mode == 2 ? new EventWatcher() : ParcelFileDescriptor.adoptFd(Native.createEventFdNative());
    }

    public final void enqueue(Object event) {
        try {
            ((ArrayBlockingQueue) handle).put(event);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Rethrows any Throwable, including put's checked InterruptedException, without declaring it
     * by casting to T. The return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
