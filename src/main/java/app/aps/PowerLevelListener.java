/*
 * Reacts to bodywork power-level changes: any nonzero level is logged and triggers
 * KplLauncher.exitKpl.
 */
package app.aps;

import android.hardware.bydauto.bodywork.AbsBYDAutoBodyworkListener;

import app.util.AppUtils;

public final class PowerLevelListener extends AbsBYDAutoBodyworkListener {
    public final void onPowerLevelChanged(int i) {
        if (i != 0) {
            AppUtils.logMessage("车辆收到开机通知");
            KplLauncher.exitKpl();
        }
    }
}
