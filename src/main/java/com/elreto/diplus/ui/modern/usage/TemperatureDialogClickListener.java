/*
 * Handles the temperature dialog buttons by an action code fixed at construction: 0 starts a read,
 * 1 dismisses the dialog, 2 scrolls with true, and 3 or any unknown code scrolls with false.
 */
package com.elreto.diplus.ui.modern.usage;

import android.view.View;

public final class TemperatureDialogClickListener implements View.OnClickListener {

    public final int action;
    public final BatteryTemperatureDialogFragment dialog;

    public TemperatureDialogClickListener(BatteryTemperatureDialogFragment dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                dialog.startReading();
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
                dialog.scrollToNext(true);
                break;
            case 3:
            default:
                dialog.scrollToNext(false);
                break;
        }
    }
}
