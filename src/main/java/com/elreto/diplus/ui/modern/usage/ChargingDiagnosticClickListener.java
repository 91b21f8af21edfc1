/*
 * Handles the charging diagnostic dialog buttons with one class, keyed by an action code fixed at
 * construction: 0 dismisses the dialog, 1 selects resolution 10, 2 selects 60, and 3 or any
 * unknown code selects 300.
 */
package com.elreto.diplus.ui.modern.usage;

import android.view.View;

public final class ChargingDiagnosticClickListener implements View.OnClickListener {

    public final int action;
    public final ChargingDiagnosticDialogFragment dialog;

    public ChargingDiagnosticClickListener(ChargingDiagnosticDialogFragment dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.selectResolution(10);
                break;
            case 2:
                dialog.selectResolution(60);
                break;
            case 3:
            default:
                dialog.selectResolution(300);
                break;
        }
    }
}
