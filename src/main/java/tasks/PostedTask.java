package tasks;

import com.elreto.diplus.host.persistent.BackgroundKeys;
import com.elreto.diplus.host.persistent.RouteSession;

/**
 * A step the logic host posts for later: kind 6 opens the route session once the host runs
 * (scheduled at start), kind 7 drops the main-thread tasks still queued by the host's executor
 * (posted at stop).
 */
public final class PostedTask implements Runnable {
    public final Object target;
    public final int kind;

    public PostedTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 6) {
            ((RouteSession) target).open();
        } else {
            ((BackgroundKeys) target).cancelAll();
        }
    }
}
