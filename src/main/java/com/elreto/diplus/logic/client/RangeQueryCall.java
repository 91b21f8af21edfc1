/*
 * Holds the arguments of one queryRange call on the data service so that SafeRunner can run it as
 * a task and collect its result.
 */
package com.elreto.diplus.logic.client;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

/** Reads records of one type between two bounds from the data service, as JSON. */
public final class RangeQueryCall implements SafeRunner.ResultTask {
    public final DiplusDataService remote;
    public final int type;
    public final long start;
    public final long end;
    public final int deviceType;

    public RangeQueryCall(DiplusDataService remote, int type, long start, long end, int deviceType) {
        this.remote = remote;
        this.type = type;
        this.start = start;
        this.end = end;
        this.deviceType = deviceType;
    }

    @Override
    public Object call() throws RemoteException {
        // The argument order differs from the field order: deviceType goes before the start and
        // end bounds.
        return remote.queryRange(type, deviceType, start, end);
    }
}
