package wake;

import com.elreto.diplus.cmd.ParkedScreenCommand;

import scheduling.Scheduler;
import screen.ParkedScreenController;

/**
 * The one screen-wake request sent to the display side while the car is off: pending until its
 * result comes (end) or its timeout fires; a new request cancels the old one. The listener is told
 * how each request ended.
 */
public final class WakeSession {
    public final Listener listener;
    public final Scheduler scheduler;
    public Request pending;
    public Scheduler.CancellableTask timeout;

    public WakeSession(Listener listener, Scheduler scheduler) {
        this.listener = listener;
        this.scheduler = scheduler;
    }

    /** Drops the pending request and its timeout without telling the listener. */
    public final synchronized void cancel() {
        Scheduler.CancellableTask task = timeout;
        timeout = null;
        if (task != null) {
            task.cancel();
        }
        pending = null;
    }

    /** Ends the pending request, if any, with that outcome. */
    public final void end(boolean success) {
        Request request;
        synchronized (this) {
            request = pending;
            if (request == null) {
                return;
            }
            cancel();
        }
        listener.onWakeResult(request, success);
    }

    public interface Listener {
        void onWakeResult(Request request, boolean success);
    }

    public static final class Request {
        public final long token = ParkedScreenController.idSequence.incrementAndGet();
        public final ParkedScreenCommand command;

        public Request(ParkedScreenCommand command) {
            this.command = command;
        }
    }
}
