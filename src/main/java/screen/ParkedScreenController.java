package screen;

import com.elreto.diplus.cmd.ParkedScreenCommand;

import config.ConfigHolder;
import scheduling.Scheduler;
import scheduling.Scheduler.CancellableTask;

import java.util.concurrent.atomic.AtomicLong;

public final class ParkedScreenController {
    /**
     * Seeded from nanoTime so ids from a new process are unlikely to repeat earlier ones.
     */
    public static final AtomicLong idSequence = new AtomicLong(System.nanoTime());

    public final Host screen;
    public final Scheduler scheduler;
    public Request pending;
    /**
     * Volatile because the preparation timeout reads it from another task.
     */
    public volatile Request current;
    public boolean dimmed;
    public CancellableTask retryTask;
    public CancellableTask timeoutTask;
    /**
     * The local screen hold that takes over when no remote holds the screen: on until
     * keepAliveDeadline (elapsedRealtime ms; 0 holds until switched off).
     */
    public boolean keepAliveEnabled;
    public long keepAliveDeadline;
    public CancellableTask keepAliveTask;

    public ParkedScreenController(ConfigHolder scheduler, Host screen) {
        this.scheduler = scheduler;
        this.screen = screen;
    }

    public void cancelAll(boolean restoreLights) {
        cancelCurrent();
        if (pending != null) {
            finish(pending.requestId, restoreLights);
        }
    }

    /**
     * attempts run from the given value up to 28, each 200 ms apart, before the mask is given up
     * on.
     */
    public void checkOverlay(Request request, int attempt, boolean lightsOut) {
        if (!isCurrent(request)) {
            return;
        }
        if (screen.queryAccAnimation()) {
            if (!isCurrent(request)) {
                return;
            }
            retryTask = scheduler.schedule(new RetryTask(0, request, this, lightsOut), 700L);
            return;
        }
        // At 29 attempts of 200 ms, waiting ends after about six seconds.
        if (attempt < 29) {
            retryTask = scheduler.schedule(() -> checkOverlay(request, attempt + 1, lightsOut), 200L);
            return;
        }
        screen.notifyUser("熄火亮屏失败：未能解除屏幕遮罩");
        finish(request.requestId, true);
    }

    public void cancelCurrent() {
        Request finished = current;
        // Cleared before the timeout is cancelled, so a timeout already running sees it gone.
        current = null;
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
        timeoutTask = null;
        if (finished != null) {
            screen.reportEvent(finished.requestId);
        }
    }

    public void finish(long requestId, boolean restoreLights) {
        if (current != null && current.requestId == requestId) {
            cancelCurrent();
        }
        // An id that is no longer pending is ignored, so a second finish for the same request does
        // nothing.
        if (pending == null || pending.requestId != requestId) {
            return;
        }
        if (retryTask != null) {
            retryTask.cancel();
        }
        retryTask = null;
        pending = null;
        // Lights are restored only if this controller dimmed them and the screen state is still 0.
        boolean shouldRestoreLights = restoreLights
                && dimmed
                && screen.queryState() == 0;
        dimmed = false;
        if (shouldRestoreLights) {
            screen.setWakeLock(false);
        }
        screen.releaseRemote(requestId);
        screen.reportEvent(requestId);
    }

    public boolean isCurrent(Request request) {
        if (pending != request) {
            return false;
        }
        // Any state other than 0 cancels everything without restoring the lights, as the screen is
        // already on.
        if (screen.queryState() == 0) {
            return true;
        }
        cancelAll(false);
        return false;
    }

    public void beginShow(Request request) {
        if (!isCurrent(request)) {
            return;
        }
        screen.setWakeLock(true);
        // Showing goes ahead one second later, after the wake lock has had time to wake the
        // screen.
        retryTask = scheduler.schedule(new ParkedScreenTask(this, request, 1), 1000L);
    }

    /** Sets the local hold's deadline, then switches the hold on or off. */
    public void setKeepAlive(long deadlineMs, boolean enabled) {
        keepAliveDeadline = deadlineMs;
        setEnabled(enabled);
    }

    /**
     * Switches the local hold: on keeps the backlight on until the deadline, off (or the deadline)
     * lets it go.
     */
    public void setEnabled(boolean enabled) {
        if (keepAliveTask != null) {
            keepAliveTask.cancel();
        }
        keepAliveTask = null;
        boolean wasEnabled = keepAliveEnabled;
        keepAliveEnabled = enabled;
        if (!enabled) {
            if (wasEnabled) {
                screen.setWakeLock(false);
            }
            return;
        }
        long remaining = keepAliveDeadline - android.os.SystemClock.elapsedRealtime();
        if (keepAliveDeadline > 0L && remaining <= 0L) {
            keepAliveEnabled = false;
            return;
        }
        screen.setWakeLock(true);
        if (keepAliveDeadline > 0L) {
            keepAliveTask = scheduler.schedule(() -> setEnabled(false), remaining);
        }
    }

    /** The screen side the controller drives: ACC state, backlight, the remote hold and messages. */
    public interface Host {
        int queryState();

        int getScreenState();

        boolean queryAccAnimation();

        void setWakeLock(boolean active);

        boolean acquireRemote(int seconds, long tag);

        boolean renewRemote(long tag, long deadline);

        /** Releases the remote hold only if it still belongs to the given request. */
        void releaseRemote(long tag);

        void reportEvent(long requestId);

        void notifyUser(String text);
    }

    public static final class Request {
        public final long requestId = idSequence.incrementAndGet();
        public final ParkedScreenCommand command;

        public Request(ParkedScreenCommand command) {
            this.command = command;
        }
    }
}
