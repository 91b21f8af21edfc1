package worker;

import java.util.ArrayDeque;
import java.util.concurrent.ThreadFactory;
import java.util.function.Supplier;

/**
 * One background thread that runs queued tasks in order. The thread is made on the first task,
 * from the factory the supplier gives (asked only then); close() stops it, dropping what is still
 * queued. active is false once closed.
 */
public final class BackgroundWorker implements AutoCloseable {
    public final Supplier<?> factorySource;
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    public volatile boolean active = true;
    public Thread thread;

    public BackgroundWorker(Supplier<?> factorySource) {
        this.factorySource = factorySource;
    }

    public final synchronized boolean execute(Runnable task) {
        if (!active) {
            return false;
        }
        queue.addLast(task);
        if (thread == null) {
            thread = ((ThreadFactory) factorySource.get()).newThread(this::loop);
            thread.start();
        }
        notifyAll();
        return true;
    }

    private void loop() {
        while (true) {
            Runnable task;
            synchronized (this) {
                while (active && queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException stop) {
                        return;
                    }
                }
                if (!active) {
                    return;
                }
                task = queue.removeFirst();
            }
            try {
                task.run();
            } catch (RuntimeException error) {
                android.util.Log.w("BackgroundWorker", "task failed", error);
            }
        }
    }

    @Override
    public final synchronized void close() {
        active = false;
        queue.clear();
        Thread running = thread;
        if (running != null) {
            running.interrupt();
            thread = null;
        }
        notifyAll();
    }
}
