/*
 * Wraps DiplusDataService.checkAccess, which takes an int and a String, as a SafeRunner
 * ResultTask; every mode makes the same call.
 */
package com.elreto.diplus.logic.client;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

public final class StringArgRemoteCall implements SafeRunner.ResultTask {
    public final int mode;
    public final DiplusDataService remote;
    public final int number;
    public final String text;

    /**
     * identity is stored as number and key as text, and checkAccess receives them in that order.
     */
    public StringArgRemoteCall(DiplusDataService remote, int identity, String key, int mode) {
        this.mode = mode;
        this.remote = remote;
        number = identity;
        text = key;
    }

    @Override
    public Object call() throws RemoteException {
        switch (mode) {
            case 0:
                return remote.checkAccess(number, text);
            default:
                return remote.checkAccess(number, text);
        }
    }
}
