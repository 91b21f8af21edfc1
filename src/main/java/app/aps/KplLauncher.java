package app.aps;

import app.calverel.ServiceActionRunner;
import app.util.AppUtils;

/**
 * The KPL process ("vankpl", the parked-screen keeper that hands the main service its screen guard)
 * as the APS side sees it: how many of its launches are running, and ending it once the car powers on.
 */
public final class KplLauncher {
    /** Running KPL launches; while any is, the keep-awake task keeps Wi-Fi switched on. */
    public static volatile int activeCount;

    private KplLauncher() {
    }

    /** The car was switched on: the KPL process is no longer wanted, so it is killed by name. */
    public static void exitKpl() {
        activeCount = 0;
        String pid = AppUtils.findPidByName("vankpl");
        if (pid != null) {
            AppUtils.logMessage("kill kpl:".concat(pid));
            try {
                ServiceActionRunner.execAndWait("kill ".concat(pid));
            } catch (java.io.IOException ignored) {
                // The process may already be gone.
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
