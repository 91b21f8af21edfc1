/*
 * Wraps one setOption call on the data service as a SafeRunner task. The fields are fixed at
 * construction, and call() makes the remote call and returns the service's result.
 */
package com.elreto.diplus.logic.client;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

/** A boolean call on the data service: operation 1 sets option id to value (persisted when flag). */
public final class BooleanRemoteCall implements SafeRunner.ResultTask {
    public final DiplusDataService remote;
    public final int id;
    public final boolean flag;
    public final String value;
    public final int operation;

    public BooleanRemoteCall(DiplusDataService remote, int id, boolean flag, String value, int operation) {
        this.remote = remote;
        this.id = id;
        this.flag = flag;
        this.value = value;
        this.operation = operation;
    }

    @Override
    public Object call() throws RemoteException {
        // Only operation 1 is handled; any other value throws IllegalArgumentException without a
        // remote call.
        if (operation == 1) {
            return remote.setOption(id, value, flag);
        }
        throw new IllegalArgumentException("operation " + operation);
    }
}
