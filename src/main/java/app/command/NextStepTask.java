/*
 * Resumes a CommandRunner sequence at the entry after index and forwards the list, callback,
 * retries, delay and priority. It has no flag of its own and always passes false.
 */
package app.command;

import java.util.List;

public final class NextStepTask implements Runnable {
    public final int index;
    public final Runnable callback;
    public final CommandRunner owner;
    public final long delayMs;
    public final List pending;
    public final int retries;
    public final int priority;

    public NextStepTask(CommandRunner owner, List pending, int index, Runnable callback, int retries, long delayMs, int priority) {
        this.owner = owner;
        this.pending = pending;
        this.index = index;
        this.callback = callback;
        this.retries = retries;
        this.delayMs = delayMs;
        this.priority = priority;
    }

    @Override
    public final void run() {
        CommandRunner owner = this.owner;
        List pending = this.pending;
        Runnable callback = this.callback;
        int retries = this.retries;
        long delayMs = this.delayMs;
        int priority = this.priority;
        // Every run reads the same stored fields, so posting this task twice resumes from the same
        // position twice.
        owner.runFrom(pending, index + 1, false, callback, retries, delayMs, priority);
    }
}
