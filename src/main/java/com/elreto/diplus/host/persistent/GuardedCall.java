package com.elreto.diplus.host.persistent;

import android.util.Log;

import java.util.concurrent.Callable;

import util.Logger;

import app.util.AppUtils;

/**
 * Runs a callable posted to the main thread by PersistentLogicHost.callOnMainThread; a failure
 * gives the caller's fallback instead of an exception.
 */
public final class GuardedCall implements Callable<Object> {
    public final PersistentLogicHost host;
    public final Callable callable;
    public final Object fallback;

    public GuardedCall(PersistentLogicHost host, Callable callable, Object fallback) {
        this.host = host;
        this.callable = callable;
        this.fallback = fallback;
    }

    @Override
    public final Object call() {
        try {
            return callable.call();
        } catch (Throwable error) {
            if (AppUtils.verbose) {
                Log.i("diplus", "Ret", error);
            }
            return fallback;
        }
    }
}
