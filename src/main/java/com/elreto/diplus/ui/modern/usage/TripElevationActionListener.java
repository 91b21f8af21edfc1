/*
 * Forwards a click on one of the trip elevation dialog's controls to the fragment, either
 * dismissing it or changing the chart resolution, as picked by the action code fixed at
 * construction.
 */
package com.elreto.diplus.ui.modern.usage;

import android.view.View;

public final class TripElevationActionListener implements View.OnClickListener {

    public final int action;
    public final TripElevationDialogFragment fragment;

    @Override
    public final void onClick(View view) {
        // Action 0 closes the dialog; the others select the sampling interval in seconds.
        switch (action) {
            case 0:
                fragment.dismiss();
                return;
            case 1:
                fragment.setResolution(10);
                return;
            case 2:
                fragment.setResolution(60);
                return;
            // Any code other than 0, 1 or 2, including negative ones, ends up with the 300
            // setting.
            default:
                fragment.setResolution(300);
                return;
        }
    }

    public TripElevationActionListener(TripElevationDialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
}
