package util;

/**
 * A task that does nothing: run and waited for on a single-thread queue, it returns once every
 * task queued before it has finished (stopLogic uses it to let the storage thread drain).
 */
public final class IdleTask implements Runnable {
    public final int kind;

    public IdleTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
    }
}
