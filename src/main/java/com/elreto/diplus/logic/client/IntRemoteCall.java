/*
 * Wraps a DiplusDataService query that takes one int as a SafeRunner ResultTask. Mode 0 calls
 * getLabel, and every other mode calls getNameById with the same argument.
 */
package com.elreto.diplus.logic.client;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

public final class IntRemoteCall implements SafeRunner.ResultTask {
    public final DiplusDataService remote;
    public final int argument;
    public final int mode;

    public IntRemoteCall(DiplusDataService remote, int argument, int mode) {
        this.mode = mode;
        this.remote = remote;
        this.argument = argument;
    }

    @Override
    public Object call() throws RemoteException {
        // Mode 1, modes above 1 and negative modes all reach getNameById.
        switch (mode) {
            case 0:
                return remote.getLabel(argument);
            case 1:
                return remote.getNameById(argument);
            default:
                return remote.getNameById(argument);
        }
    }
}
