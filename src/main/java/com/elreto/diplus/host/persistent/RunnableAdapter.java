package com.elreto.diplus.host.persistent;

import java.util.concurrent.Callable;

/** Runs a Runnable as a Callable with no result, for a FutureTask that is waited on. */
public final class RunnableAdapter implements Callable<Object> {
    public final Runnable task;
    public final int kind;

    public RunnableAdapter(Runnable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        task.run();
        return null;
    }
}
