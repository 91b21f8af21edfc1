/*
 * Wraps one remote call on a DiplusDataService as a SafeRunner task. The constructor always sets
 * mode to 1, so call takes the default branch. There, flag chooses fetchValue over resolveName,
 * and the reply text is reduced to a Boolean.
 */
package agent;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.MainService;

public final class RemoteCallTask implements SafeRunner.ResultTask {
    public final int mode;
    public final boolean flag;
    public final DiplusDataService service;
    public final String argument;

    public RemoteCallTask(boolean flag, DiplusDataService service, String argument) {
        this.mode = 1;
        this.flag = flag;
        this.service = service;
        this.argument = argument;
    }

    @Override
    public final Object call() throws RemoteException {
        int mode = this.mode;
        boolean flag = this.flag;
        String argument = this.argument;
        DiplusDataService service = this.service;
        switch (mode) {
            case 0:
                return service.formatValue(argument, flag);
            default:
                long[] delays = MainService.retryDelays;
                // The result is true only when the reply contains the exact text "success":true,
                // so a reply written as "success": true, with a space, counts as false.
                return (flag ? service.fetchValue(argument) : service.resolveName(argument)).contains("\"success\":true");
        }
    }
}
