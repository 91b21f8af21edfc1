package com.elreto.diplus.logic.client;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

/** A JSON request to the logic runtime behind the data service (mode 2), or a value lookup (other modes). */
public final class LogicRequestCall implements SafeRunner.ResultTask {
    public final int mode;
    public final DiplusDataService remote;
    public final String request;

    public LogicRequestCall(int mode, DiplusDataService remote, String request) {
        this.mode = mode;
        this.remote = remote;
        this.request = request;
    }

    @Override
    public Object call() throws RemoteException {
        return mode == 2 ? remote.fetchValue(request) : remote.lookupValue(request);
    }
}
