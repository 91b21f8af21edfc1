/*
 * Start-stop component that, once started, schedules one check 10 seconds later and calls the
 * settle action if the status source and sensors still allow it then. Stopping cancels the timeout
 * and any delayed second value and clears the pending state. Pending values use -1 for unset.
 * Cancelling them either sends fixed adjust pairs chosen by the status state or dispatches the
 * saved values, spacing two values 200 ms apart. Scheduled callbacks clear their own task field
 * when they run, so a non-null field means that task is still outstanding.
 */
package app.guidance;

import config.ConfigHolder;

import lifecycle.Startable;

import scheduling.Scheduler;
import scheduling.Scheduler.CancellableTask;

public final class ScopeClickListener implements Startable {
    public final SensorState sensors;
    public final StatusSource statusSource;
    public final ActionSink actions;
    public final Scheduler scheduler;

    public int pendingA = -1;
    public int pendingB = -1;
    public boolean flagged;
    public volatile boolean active;
    public CancellableTask timeoutTask;
    public CancellableTask retryTask;

    /**
     * The ConfigHolder argument is stored in a Scheduler field, so it must be a Scheduler subtype.
     */
    public ScopeClickListener(final SensorState sensors, final StatusSource statusSource, final ActionSink actions, final ConfigHolder scheduler) {
        this.sensors = sensors;
        this.statusSource = statusSource;
        this.actions = actions;
        this.scheduler = scheduler;
    }

    @Override
    public final void start() {
        // Repeated starts are ignored while active, so one start-stop cycle schedules a single
        // timeout.
        if (this.active) {
            return;
        }
        this.active = true;
        this.pendingA = -1;
        this.pendingB = -1;
        this.flagged = false;
        final Scheduler scheduler = this.scheduler;
        // runs onTimeout after 10 seconds
        this.timeoutTask = scheduler.schedule(this::onTimeout, 10000L);
    }

    public final void onTimeout() {
        this.timeoutTask = null;
        // Settles only if still active, the status source is active, the mode is not 1, and the
        // sensors either have a signal or are both ready and locked.
        if (!this.active || !this.statusSource.isActive() || !this.sensors.hasSignal() && (!this.sensors.isReady() || !this.sensors.isLocked()) || this.sensors.getMode() == 1) {
            return;
        }
        this.actions.onSettle();
    }

    @Override
    public final void stop() {
        this.active = false;
        final CancellableTask timeoutTask = this.timeoutTask;
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
        final CancellableTask retryTask = this.retryTask;
        if (retryTask != null) {
            retryTask.cancel();
        }
        this.timeoutTask = null;
        this.retryTask = null;
        this.pendingA = -1;
        this.pendingB = -1;
        this.flagged = false;
    }

    /**
     * -1 marks a missing value. Only first sends range 1; only second sends range 2 at once; both
     * send range 1 now and range 2 after 200 ms.
     */
    public final void dispatchValues(final int first, final int second) {
        final ActionSink actions = this.actions;
        if (first != -1) {
            actions.onRange(1, first);
        }
        if (second == -1) {
            return;
        }
        if (first == -1) {
            actions.onRange(2, second);
            return;
        }
        // both values set: the second one follows after 200 ms
        this.retryTask = this.scheduler.schedule(() -> {
            this.retryTask = null;
            actions.onRange(2, second);
        }, 200L);
    }

    public final void cancelPending() {
        // With nothing pending it returns early. Otherwise the pending values are cleared before
        // dispatch, so a repeated call sends nothing.
        if (this.pendingA == -1 && this.pendingB == -1) {
            return;
        }
        final int pendingA = this.pendingA;
        final int pendingB = this.pendingB;
        this.pendingA = -1;
        this.pendingB = -1;
        final CancellableTask retryTask = this.retryTask;
        if (retryTask != null) {
            retryTask.cancel();
        }
        this.retryTask = null;
        // States 1, 2 and 3 replace the pending values with fixed adjust pairs; any other state
        // sends the saved values.
        switch (this.statusSource.getState()) {
            case 1:
                this.actions.onAdjust(2, 2);
                return;
            case 2:
                this.actions.onAdjust(5, 5);
                return;
            case 3:
                this.actions.onAdjust(4, 4);
                return;
            default:
                this.dispatchValues(pendingA, pendingB);
        }
    }

    public interface SensorState {
        boolean isLocked();

        int getCount();

        boolean hasTarget();

        double getRatio();

        boolean isStable();

        int getLevel();

        int getRank();

        int getIndex();

        int getMode();

        boolean isSettled();

        boolean isReady();

        boolean hasSignal();

        boolean isEnabled();
    }

    public interface StatusSource {
        boolean isRunning();

        boolean isPaused();

        boolean isActive();

        int getState();
    }

    public interface ActionSink {
        void onStart();

        void onStop();

        void onRange(final int p0, final int p1);

        void onReset();

        void onHold();

        void onSettle();

        void onAdjust(final int p0, final int p1);

        void onFinish();
    }
}
