/*
 * Makes a single power-state or cancel call on a DiplusDataService at a given position, with the
 * call chosen by kind, so it can run as a SafeRunner void task.
 */
package app.display;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.MainService;

public final class BydSeekTask implements SafeRunner.VoidTask {
    public final int kind;
    public final DiplusDataService bydService;
    public final long position;

    /**
     * Parameters come in the order kind, position, service, which differs from the field order.
     */
    public BydSeekTask(int kind, long position, DiplusDataService bydService) {
        this.kind = kind;
        this.bydService = bydService;
        this.position = position;
    }

    @Override
    public final void run() throws RemoteException {
        int kind = this.kind;
        long position = this.position;
        DiplusDataService service = this.bydService;
        // Kinds 0 and 2 set power state off, kind 1 sets it on, and any other kind cancels at
        // position instead.
        switch (kind) {
            case 0:
            case 2:
                service.setPowerState(position, false);
                break;
            case 1:
                service.setPowerState(position, true);
                break;
            default:
                long[] jArr = MainService.retryDelays;
                service.cancel(position);
                break;
        }
    }
}
