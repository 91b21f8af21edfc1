/*
 * Continues a CommandRunner sequence after one scheduled step. While holding the owner's monitor,
 * it removes steps[0] from the owner's pendingTasks. It then calls runFrom at index + 1 with every
 * carried setting unchanged.
 */
package app.command;

import java.util.List;

import scheduling.Scheduler;

public final class ChainTask implements Runnable {
    public final boolean flag;
    public final int index;
    public final Runnable callback;
    public final CommandRunner owner;
    public final long delayMs;
    public final List pending;
    public final int retries;
    public final int priority;
    /**
     * Only the first element is read; it is the entry removed from pendingTasks.
     */
    public final Scheduler.CancellableTask[] steps;

    public ChainTask(CommandRunner owner, Scheduler.CancellableTask[] steps, List pending, int index, boolean flag, Runnable callback, int retries, long delayMs, int priority) {
        this.owner = owner;
        this.steps = steps;
        this.pending = pending;
        this.index = index;
        this.flag = flag;
        this.callback = callback;
        this.retries = retries;
        this.delayMs = delayMs;
        this.priority = priority;
    }

    @Override
    public final void run() {
        CommandRunner owner = this.owner;
        Scheduler.CancellableTask[] steps = this.steps;
        List pending = this.pending;
        int index = this.index;
        boolean flag = this.flag;
        Runnable callback = this.callback;
        int retries = this.retries;
        long delayMs = this.delayMs;
        int priority = this.priority;
        synchronized (owner) {
            owner.pendingTasks.remove(steps[0]);
        }
        // runFrom is called after the lock is released, not while holding it.
        owner.runFrom(pending, index + 1, flag, callback, retries, delayMs, priority);
    }
}
