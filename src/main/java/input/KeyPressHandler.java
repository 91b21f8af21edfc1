package input;

import java.util.function.IntConsumer;

import scheduler.TaskScheduler;

/**
 * The key press waiting to be told apart from a double press: pending with its id and the
 * scheduled task that delivers it to callback when no second press comes.
 */
public final class KeyPressHandler {
    public final IntConsumer callback;
    public boolean pending;
    public long pressId;
    public TaskScheduler.CancellableTask pendingTask;

    public KeyPressHandler(IntConsumer callback) {
        this.callback = callback;
    }
}
