/*
 * Gives the display bridge access to the remote data service that MainService holds.
 * getDisplayState reads a display state from that service through SafeRunner, and sendCommand
 * forwards a command/value pair as a setting. Both methods look the service up again on every
 * call.
 */
package agent;

import android.util.Log;

import bridge.DisplayBridge;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.logic.LogicDisplayState;
import com.elreto.diplus.service.MainService;
import app.display.BydCallTask;
import app.util.AppUtils;

public final class DisplayStateProvider implements DisplayBridge {
    public final MainService mainService;

    public DisplayStateProvider(MainService mainService) {
        this.mainService = mainService;
    }

    public final DiplusDataService getRemoteService() {
        return mainService.getRemoteHost();
    }

    public final LogicDisplayState getDisplayState() {
        DiplusDataService service = getRemoteService();
        // The placeholder built when no service is bound is the same value that
        // SafeRunner.callOrDefault receives as its default.
        return service == null ? new LogicDisplayState(Double.NaN, -101, 0, 0, 0) : SafeRunner.callOrDefault(new BydCallTask(service, 18), new LogicDisplayState(Double.NaN, -101, 0, 0, 0));
    }

    public final boolean sendCommand(String command, String value) {
        DiplusDataService service = getRemoteService();
        if (service != null) {
            // Because the result starts at FALSE, a call that throws ends in a false return.
            Boolean result = Boolean.FALSE;
            try {
                result = service.applySetting(command, value);
            } catch (Throwable t) {
                // Failures are logged only while wirelessAdbEnabled is set.
                if (AppUtils.wirelessAdbEnabled) {
                    Log.i("diplus", "Ret", t);
                }
            }
            if (result) {
                return true;
            }
        }
        return false;
    }
}
