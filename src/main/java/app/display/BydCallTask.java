/*
 * Chooses one call on a DiplusDataService by an integer kind, so one class can act as a
 * value-returning SafeRunner task through call() or as a side-effect task through run(). The same
 * kind means different things in each method: call() returns a getter's result, while run()
 * performs an action such as start, release, subscribe or reset. Kinds not listed fall to the
 * default branch of whichever method is invoked.
 */
package app.display;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

public final class BydCallTask implements SafeRunner.ResultTask, SafeRunner.VoidTask {
    public final int kind;
    public final DiplusDataService bydService;

    public BydCallTask(DiplusDataService bydService, int kind) {
        this.kind = kind;
        this.bydService = bydService;
    }

    @Override
    public final Object call() throws RemoteException {
        return switch (kind) {
            case 0 -> {
                DiplusBYDData d = bydService.getData();
                // Kind 0 reports true only when data is present and its status field is 0, so a
                // null result gives false rather than null.
                yield d != null && d.status == 0;
            }
            case 3 -> bydService.getHostStatus();
            case 5 -> {
                // Kind 5 starts the service and then yields true, so callers receive a Boolean
                // instead of nothing.
                bydService.start();
                yield true;
            }
            case 6 -> bydService.getHostStatus();
            case 7 -> bydService.getStatusText();
            case 8 -> bydService.getHostStatus();
            case 10 -> bydService.getTrip();
            case 11 -> bydService.getData();
            case 12 -> bydService.isConnected();
            case 13 -> bydService.getState();
            case 14 -> bydService.getDeviceInfo();
            case 15 -> bydService.isEnabled();
            case 17 -> bydService.getCpuSnapshot();
            case 18 -> bydService.getDisplayState();
            case 19 -> bydService.getData();
            case 20 -> bydService.getSerial();
            case 21 -> bydService.getProperty("keydowns");
            case 22 -> bydService.getProperty("keydowns");
            case 24 -> bydService.getHostStatus();
            case 25 -> bydService.isConnected();
            case 26 -> bydService.getHostStatus();
            case 27 -> bydService.isReady();
            case 28 -> bydService.getStatusText();
            // Every unlisted kind, for example 4 or 9, returns the matrix.
            default -> bydService.getMatrix();
        };
    }

    @Override
    public final void run() throws RemoteException {
        switch (kind) {
            case 9:
                bydService.release();
                break;
            case 16:
                bydService.subscribe(null, "");
                break;
            case 1, 2, 4: bydService.start();
                break;
            // Every kind other than 1, 2, 4, 9 and 16 resets the service, including kinds such as
            // 0 or 10 that call() maps to getters.
            default:
                bydService.reset();
                break;
        }
    }
}
