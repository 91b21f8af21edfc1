/*
 * Asks the remote host to show an app's activity on a floating virtual display. Both modes first
 * resolve a launch component for packageName and stop silently if that yields null or there is no
 * remote host. Mode 0 starts the component with am start-activity on the virtual display of the
 * view registered under displayId. Other modes find the activity stack holding the component and
 * move it to that display. The command strings are handed to the host's setActiveProfile.
 */
package app.display;

import android.os.RemoteException;

import app.util.AppUtils;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

public final class DisplayLaunchTask implements SafeRunner.VoidTask {
    public final int mode;
    public final DisplayRegistry owner;
    public final String packageName;
    public final int displayId;

    @Override // com.elreto.diplus.safe.SafeRunner.VoidTask
    public final void run() throws RemoteException {
        switch (this.mode) {
            case 0:
                DisplayRegistry displayRegistry = this.owner;
                String str = this.packageName;
                int i = this.displayId;
                String strResolveLaunchComponent = AppUtils.resolveLaunchComponent(displayRegistry.service, str, true);
                if (strResolveLaunchComponent != null) {
                    DiplusDataService remoteHost = displayRegistry.service.getRemoteHost();
                    if (remoteHost != null) {
                        // The lock keeps removeDisplay from dropping the view between the lookup
                        // and reading its displayId; with no view under the key nothing is sent.
                        synchronized (displayRegistry.displayViews) {
                            FloatingDisplayView floatingDisplayView = displayRegistry.displayViews.get(i);
                            if (floatingDisplayView != null) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("am start-activity -W --display ");
                                // This is the view's virtual display id, not the registry key, so
                                // key 0 may give for example --display 5.
                                sb.append(floatingDisplayView.displayId);
                                sb.append(" ");
                                sb.append(strResolveLaunchComponent);
                                remoteHost.setActiveProfile(sb.toString());
                            }
                        }
                        break;
                    }
                }
                break;
            default:
                DisplayRegistry displayRegistry2 = this.owner;
                String str2 = this.packageName;
                int i2 = this.displayId;
                String strResolveLaunchComponent2 = AppUtils.resolveLaunchComponent(displayRegistry2.service, str2, false);
                if (strResolveLaunchComponent2 != null) {
                    DiplusDataService remoteHost2 = displayRegistry2.service.getRemoteHost();
                    // The awk script remembers the id from each Stack id= header and prints the
                    // one whose block first matches the component, and the -n test skips
                    // move-stack when nothing matched.
                    if (remoteHost2 != null) {
                        // Falls back to display 0 when displayId is negative or no view is
                        // registered under it.
                        int displayId = 0;
                        if (i2 >= 0) {
                            synchronized (displayRegistry2.displayViews) {
                                FloatingDisplayView floatingDisplayView2 = displayRegistry2.displayViews.get(i2);
                                if (floatingDisplayView2 != null) {
                                    displayId = floatingDisplayView2.displayId;
                                }
                            }
                        }
                        // Moves the task stack of the component to the target display
                        remoteHost2.setActiveProfile("stackId=$(am stack list 2>/dev/null | awk -v p=\"" + strResolveLaunchComponent2 + "\" '/^Stack id=/{split($2, a, \"=\"); sid=a[2]} $0 ~ p{print sid; exit}') && [ -n \"$stackId\" ] && am display move-stack $stackId " + displayId);
                    }
                }
                break;
        }
    }

    /**
     * Arguments arrive as registry, package, display key and mode, with the mode last.
     */
    public DisplayLaunchTask(DisplayRegistry displayRegistry, String str, int i, int i2) {
        this.mode = i2;
        this.owner = displayRegistry;
        this.packageName = str;
        this.displayId = i;
    }
}
