/*
 * Adds or removes a DiplusDataListener on a DiplusDataService as a SafeRunner task. call() always
 * adds the listener and returns 1. run() adds it only for mode 1 and removes it for every other
 * mode.
 */
package com.elreto.diplus.logic.client;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusDataListener;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

public final class ParcelRemoteCall implements SafeRunner.VoidTask, SafeRunner.ResultTask {
    public final int mode;
    public final DiplusDataService remote;
    public final DiplusDataListener item;

    public ParcelRemoteCall(DiplusDataService remote, DiplusDataListener item, int mode) {
        this.mode = mode;
        this.remote = remote;
        this.item = item;
    }

    @Override
    public Object call() throws RemoteException {
        remote.addListener(item);
        // The boxed 1 is a constant and does not come from addListener.
        return 1;
    }

    @Override
    public void run() throws RemoteException {
        switch (mode) {
            case 0:
                remote.removeListener(item);
                break;
            case 1:
                remote.addListener(item);
                break;
            default:
                remote.removeListener(item);
                break;
        }
    }
}
