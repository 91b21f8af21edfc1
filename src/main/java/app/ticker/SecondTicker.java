/*
 * Keeps five integer readings, each keyed by a character code, and tells a listener which key
 * changed whenever an update brings a new value. Between start and stop it also schedules one
 * background task, timed to begin at the next whole second of the clock. The pending task handle
 * and the running flag are shared between start and stop, and both methods are synchronized on the
 * ticker.
 */
package app.ticker;

import com.elreto.diplus.host.persistent.ClockSource;
import com.elreto.diplus.ui.setting.BackgroundTask;

import concurrency.AppScheduler;

import scheduling.Scheduler;
import scheduling.Scheduler.CancellableTask;

import lifecycle.Startable;

import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;
import java.util.function.IntConsumer;
import java.util.function.LongSupplier;

public final class SecondTicker implements Startable {
    public final Scheduler scheduler;
    public final LongSupplier clock;
    public final IntConsumer listener;
    public final Calendar calendar;

    public CancellableTask pendingTask;
    public boolean running;

    public int mode;
    public int level;
    public int gear;
    public int range;
    public int state;

    public SecondTicker(AppScheduler scheduler,
                        IntConsumer listener) {
        this.scheduler = scheduler;
        this.clock = new ClockSource(2);
        this.listener = listener;
        this.calendar = Calendar.getInstance(
                Objects.requireNonNull(TimeZone.getDefault(), "timeZone"));
    }

    /**
     * Kind selects the field; unknown kinds are ignored, and the listener runs only when the
     * stored value actually differs, receiving the kind and not the value.
     */
    public final void update(int kind, int value) {
        boolean changed = false;
        switch (kind) {
            case 71 -> { // 71 = 'G'
                if (gear != value) {
                    gear = value;
                    changed = true;
                }
            }
            case 72 -> { // 72 = 'H'
                if (range != value) {
                    range = value;
                    changed = true;
                }
            }
            case 69 -> { // 69 = 'E'
                if (mode != value) {
                    mode = value;
                    changed = true;
                }
            }
            case 70 -> { // 70 = 'F'
                if (level != value) {
                    level = value;
                    changed = true;
                }
            }
            case 113 -> { // 113 = 'q'
                if (state != value) {
                    state = value;
                    changed = true;
                }
            }
        }
        if (changed) {
            listener.accept(kind);
        }
    }


    @Override
    public final synchronized void start() {
        // Makes repeated start calls harmless, so only one task is ever pending.
        if (running) return;
        running = true;

        long now = clock.getAsLong();
        scheduleAligned(now);
    }

    /**
     * For example, now 12345 gives 345 ms into the second and a delay of 655; now 12000 gives 0
     * and waits a full 1000. floorMod keeps the remainder non-negative for negative times.
     */
    public final void scheduleAligned(long now) {
        // delay until the start of the next whole second
        long intoSec = Math.floorMod(now, 1000L);
        long delay = intoSec == 0 ? 1000L : 1000L - intoSec;

        BackgroundTask task = new BackgroundTask(this, 10);

        // The handle is kept so stop can cancel the task before it runs.
        pendingTask = scheduler.schedule(task, delay);
    }

    @Override
    public final synchronized void stop() {
        running = false;

        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }

        // Clearing the fields means that after a restart, any nonzero reading counts as a change
        // and notifies the listener, while a reading of 0 does not.
        mode = 0;
        level = 0;
        gear = 0;
        range = 0;
        state = 0;
    }
}
