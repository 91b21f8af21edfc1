/*
 * Packages one DiplusDataService call so it can be handed to SafeRunner as a ResultTask. The
 * constructor that is used fixes mode and the argument types, and call() picks setOption or
 * setMatrix from mode.
 */
package com.elreto.diplus.logic.client;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

import java.io.Serializable;

public final class ArrayRemoteCall implements SafeRunner.ResultTask {
    public final int mode;
    public final DiplusDataService remote;
    public final int number;
    public final boolean flag;
    /**
     * Holds a String for modes 0 and 1 and a float[] for mode 2. call() casts it according to
     * mode, so the first constructor must be given 0 or 1; any other mode sends a String to the
     * float[] cast.
     */
    public final Serializable payload;

    public ArrayRemoteCall(DiplusDataService remote, int targetId, boolean enabled, String value, int mode) {
        this.mode = mode;
        this.remote = remote;
        number = targetId;
        flag = enabled;
        payload = value;
    }

    public ArrayRemoteCall(DiplusDataService remote, int observerId, float[] values, boolean batch) {
        mode = 2;
        this.remote = remote;
        number = observerId;
        payload = values;
        flag = batch;
    }

    @Override
    public Object call() throws RemoteException {
        switch (mode) {
            case 0:
                return remote.setOption(number, (String) payload, flag);
            case 1:
                return remote.setOption(number, (String) payload, flag);
            default:
                return remote.setMatrix(number, (float[]) payload, flag);
        }
    }
}
