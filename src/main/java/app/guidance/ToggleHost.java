/*
 * Turns a boolean into callback sequences while started: true runs begin, resume, hold and end in
 * that order, and false runs pause. Start and stop both clear the last value, so the first value
 * after a start always dispatches, and a repeat of the same value is skipped.
 */
package app.guidance;

import java.util.Objects;

import lifecycle.Startable;

public final class ToggleHost implements Startable {
    public final Callback2 callback;
    public boolean started;
    public Boolean lastValue;

    public ToggleHost(final Callback2 callback) {
        this.callback = callback;
    }

    public final void applyState(final boolean enabled) {
        // The autoboxed value never equals a null last value, which lets the first call after a
        // start through.
        if (this.started && !Objects.equals(this.lastValue, enabled)) {
            this.lastValue = enabled;
            final Callback2 callback = this.callback;
            DispatchTask runnable;
            if (enabled) {
                this.runSafely(new DispatchTask(callback, 0));
                this.runSafely(new DispatchTask(callback, 1));
                this.runSafely(new DispatchTask(callback, 2));
                runnable = new DispatchTask(callback, 3);
            } else {
                runnable = new DispatchTask(callback, 4);
            }
            this.runSafely(runnable);
        }
    }

    /**
     * A runtime exception from one step goes to the error callback, so the remaining steps of the
     * sequence still run.
     */
    public final void runSafely(final DispatchTask runnable) {
        try {
            runnable.run();
        } catch (RuntimeException ex) {
            this.callback.onError(ex);
        }
    }

    public interface Callback2 {
        void onPause();

        default void onError(final RuntimeException ex) {
        }

        void onBegin();

        void onResume();

        void onEnd();

        void onHold();
    }

    @Override
    public final void start() {
        this.started = true;
        this.lastValue = null;
    }

    @Override
    public final void stop() {
        this.started = false;
        this.lastValue = null;
    }
}
