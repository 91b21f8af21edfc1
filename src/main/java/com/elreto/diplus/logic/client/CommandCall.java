/*
 * Packages one command for SafeRunner. call() chooses the remote method by mode and returns
 * whatever the service returns.
 */
package com.elreto.diplus.logic.client;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

/** Mode 0: sends logic command {@code command} with its argument as an option of the data service. */
public final class CommandCall implements SafeRunner.ResultTask {
    public final DiplusDataService remote;
    public final int command;
    public final boolean persist;
    public final String argument;
    public final int mode;

    public CommandCall(DiplusDataService remote, int command, boolean persist, String argument, int mode) {
        this.remote = remote;
        this.command = command;
        this.persist = persist;
        this.argument = argument;
        this.mode = mode;
    }

    @Override
    public Object call() throws RemoteException {
        // Any mode other than 0 calls checkAccess instead, which ignores persist.
        if (mode == 0) {
            return remote.setOption(command, argument, persist);
        }
        return remote.checkAccess(command, argument);
    }
}
