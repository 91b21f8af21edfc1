package com.elreto.diplus.aps;

import android.os.RemoteException;
import android.view.Display;
import android.view.DisplayInfo;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.service.MainService;

/**
 * Keeps the logic host's data service for MainService and reads the display the host sees
 * (DisplayHolder falls back to it when no display id is found locally). attach is given each new
 * data service, refresh reads the display again after a settings change, release forgets both.
 */
public final class AssManager {
    public final MainService service;
    public volatile DiplusDataService remote;
    public volatile DisplayInfo displayInfo;

    public AssManager(MainService service) {
        this.service = service;
    }

    public final void attach(DiplusDataService remote) throws RemoteException {
        this.remote = remote;
        refresh();
    }

    public final void refresh() throws RemoteException {
        DiplusDataService current = remote;
        displayInfo = current == null ? null : current.getDisplayInfo(Display.DEFAULT_DISPLAY);
    }

    public final DisplayInfo getDisplayInfo() {
        return displayInfo;
    }

    public final void release() {
        remote = null;
        displayInfo = null;
    }
}
