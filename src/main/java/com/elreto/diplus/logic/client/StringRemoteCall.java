/*
 * Wraps one DiplusDataService call that takes a single String as a SafeRunner task. call() picks
 * the call by operation, and run() always passes the text to selectSource.
 */
package com.elreto.diplus.logic.client;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

public final class StringRemoteCall implements SafeRunner.ResultTask, SafeRunner.VoidTask {
    public final DiplusDataService remote;
    public final String text;
    public final int operation;

    public StringRemoteCall(int operation, DiplusDataService remote, String text) {
        this.operation = operation;
        this.remote = remote;
        this.text = text;
    }

    @Override
    public Object call() throws RemoteException {
        // LogicVideoProvider uses 0 on the in-process client and 3 on a remote from the service,
        // and both reach openFile. Operations 1 and 7 both reach lookupValue, while 6 or any other
        // unlisted value falls to containsKey.
        switch (operation) {
            case 0:
                return remote.openFile(text);
            case 1:
                return remote.lookupValue(text);
            case 2:
                return remote.resolveName(text);
            case 3:
                return remote.openFile(text);
            case 4:
                return remote.translateKey(text);
            case 5:
                return remote.getProperty(text);
            case 7:
                return remote.lookupValue(text);
            default:
                return remote.containsKey(text);
        }
    }

    @Override
    public void run() throws RemoteException {
        remote.selectSource(text);
    }
}
