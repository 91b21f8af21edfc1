/*
 * Wraps calls on a DisplayObserver so SafeRunner can run them. As a result task, kind 0 returns
 * the observer's state and any other kind returns whether its binder answers a ping. As a void
 * task it always reports change 1.
 */
package com.elreto.diplus.service;

import android.os.RemoteException;

import com.elreto.diplus.safe.SafeRunner;

/** Lightweight binder operation wrapper. */
public final class BinderTask implements SafeRunner.ResultTask, SafeRunner.VoidTask {
    public final DisplayObserver binder;
    public final int kind;

    public BinderTask(DisplayObserver binder, int kind) {
        this.kind = kind;
        this.binder = binder;
    }

    @Override
    public Object call() throws RemoteException {
        switch (kind) {
            case 0:
                return binder.getState();
            default:
                return binder.asBinder().pingBinder();
        }
    }

    @Override
    public void run() throws RemoteException {
        binder.onChange(1);
    }
}
