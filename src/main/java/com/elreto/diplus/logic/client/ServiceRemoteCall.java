/*
 * Turns one IMainService call into a SafeRunner task. call() returns a value chosen by operation,
 * while run() issues a command: flush for 4 and reset for any other value.
 */
package com.elreto.diplus.logic.client;

import android.os.RemoteException;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.IMainService;

public final class ServiceRemoteCall implements SafeRunner.ResultTask, SafeRunner.VoidTask {
    public final IMainService service;
    public final int operation;

    public ServiceRemoteCall(IMainService service, int operation) {
        this.operation = operation;
        this.service = service;
    }

    @Override
    public Object call() throws RemoteException {
        // Operations 1 and 2 both return getBydService, and LogicVideoProvider uses 2 to get the
        // DiplusDataService it opens recordings through. Any other value, negative or above 2,
        // returns getIntent.
        switch (operation) {
            case 0:
                return service.getHostStatus();
            case 1:
                return service.getBydService();
            case 2:
                return service.getBydService();
            default:
                return service.getIntent();
        }
    }

    @Override
    public void run() throws RemoteException {
        switch (operation) {
            case 4:
                service.flush();
                break;
            default:
                service.reset();
                break;
        }
    }
}
