/*
 * Wraps an IMainService so that SafeRunner can make two remote calls: call returns the isReady
 * result and run releases the service. A RemoteException is left for the caller.
 */
package com.elreto.diplus.activity;

import android.os.RemoteException;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.IMainService;

public final class ServiceStubAdapter implements SafeRunner.ResultTask, SafeRunner.VoidTask {
    private final IMainService service;

    public ServiceStubAdapter(IMainService service) {
        this.service = service;
    }

    @Override
    public final Object call() throws RemoteException {
        return service.isReady();
    }

    @Override
    public final void run() throws RemoteException {
        service.release();
    }
}
