/*
 * Moves one window to a target open percentage, or passes a raw action for bodywork positions 5
 * and 6. For windows 1 to 4, the targets 0, above 97, 48 to 52, and 4 to 17 with fastClose each
 * map directly to a fixed action. Any other target registers a WindowPercentWatcher on the device
 * and starts the window moving. Inputs outside these ranges, and SDK levels below 29, do nothing
 * apart from a getClass call on the host.
 */
package app.byd;

import android.content.Context;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.os.Build;

import com.elreto.diplus.safe.VehicleControl;
import com.elreto.diplus.safe.SafeRunner;

public final class WindowOpenTask implements SafeRunner.VoidTask {
    public final VehicleControl host;
    public final int window;
    public final int targetPercent;
    public final boolean fastClose;

    public WindowOpenTask(int window, int targetPercent, VehicleControl host, boolean fastClose) {
        this.host = host;
        this.window = window;
        this.targetPercent = targetPercent;
        this.fastClose = fastClose;
    }

    @Override
    public final void run() {
        int w = window;
        int t = targetPercent;
        if (Build.VERSION.SDK_INT >= 29) {
            Context context = host.context;
            if (w > 0 && w < 5 && t >= 0 && t <= 100) {
                BYDAutoBodyworkDevice device = BYDAutoBodyworkDevice.getInstance(context);
                if (t != 0) {
                    int action;
                    // For example, a target of 99 is rounded up to action 1, and 50 falls in the
                    // 48 to 52 band and gets action 4.
                    if (t > 97) {
                        action = 1;
                    } else if (t <= 52 && t >= 48) {
                        action = 4;
                    } else {
                        if (fastClose && t > 3 && t <= 17) {
                            action = 5;
                        } else {
                            int openPct = device.getWindowOpenPercent(w);
                            // If the window is already at the target, nothing is registered or
                            // sent.
                            if (openPct == t) return;
                            // The watcher stops the window once it reaches the target percentage.
                            VehicleControl.WindowPercentWatcher state = host.new WindowPercentWatcher(device, w, t,
                                    openPct > t);
                            device.registerListener(state);
                            // The direction comes from the watcher's open flag: action 2 when it
                            // is set, 1 otherwise.
                            action = state.open ? 2 : 1;
                        }
                    }
                    VehicleControl.setWindowByIndex(device, w, action);
                } else {
                    VehicleControl.setWindowByIndex(device, w, 2);
                }
            } else if (w == 5 || w == 6) {
                BYDAutoBodyworkDevice device = BYDAutoBodyworkDevice.getInstance(context);
                // For positions 5 and 6, targetPercent is passed unchanged as the action, without
                // a range check.
                VehicleControl.setWindowByIndex(device, w, t);
            }
        } else {
            host.getClass();
        }
    }
}
