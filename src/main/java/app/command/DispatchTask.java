/*
 * Resumes a CommandRunner sequence at index + 1 and passes the list, flag, callback, retries,
 * delay and priority through unchanged. Unlike ChainTask, it leaves pendingTasks alone.
 */
package app.command;

import java.util.List;

public final class DispatchTask implements Runnable {
    /**
     * This flag is forwarded as given, whereas NextStepTask always forwards false.
     */
    public final boolean flag;
    public final int index;
    public final Runnable callback;
    public final CommandRunner owner;
    public final long delayMs;
    public final List pending;
    public final int retries;
    public final int priority;

    public DispatchTask(CommandRunner owner, List pending, int index, boolean flag, Runnable callback, int retries, long delayMs, int priority) {
        this.owner = owner;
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
        this.owner.runFrom(this.pending, this.index + 1, this.flag, this.callback, this.retries, this.delayMs, this.priority);
    }
}
