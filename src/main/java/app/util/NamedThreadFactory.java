package app.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads of an owner's executor by kind: 0 the ADB port scan (owner is the counter
 * that numbers the workers), 1 the telemetry host's worker, 2 the video page's loader. All are
 * daemons, so none keeps the process alive.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final Object owner;
    public final int kind;

    public NamedThreadFactory(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        String name;
        switch (kind) {
            case 0:
                name = "adb-port-scan-" + (owner instanceof AtomicInteger ? ((AtomicInteger) owner).incrementAndGet() : 0);
                break;
            case 1:
                name = "telemetry-host";
                break;
            case 2:
                name = "modern-video-page";
                break;
            default:
                name = "diplus-worker-" + kind;
                break;
        }
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }
}
