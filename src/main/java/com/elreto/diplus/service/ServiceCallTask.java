/*
 * Result task for SafeRunner that runs one query on DiplusDataService with the given id. Kind 0
 * returns its index list, kind 1 its label, and any other kind its name.
 */
package com.elreto.diplus.service;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

/** Binder queries on DiplusDataService, picked by kind. */
public final class ServiceCallTask implements SafeRunner.ResultTask {
    public final int id;
    public final DiplusDataService service;
    public final int kind;

    /**
     * The constructor takes service, id, kind in that order, unlike the field order.
     */
    public ServiceCallTask(DiplusDataService service, int id, int kind) {
        this.kind = kind;
        this.service = service;
        this.id = id;
    }

    @Override
    public Object call() throws RemoteException {
        switch (kind) {
            case 0:
                return service.getIndexList(id);
            case 1:
                return service.getLabel(id);
            default:
                return service.getNameById(id);
        }
    }
}
