/*
 * Dialog button handler that passes a boolean selection array to the vehicle data fragment's
 * applyVisibility. For any action other than 0, it first sets every entry to true. The change is
 * made in place, so any other holder of the array also sees all items selected.
 */
package com.elreto.diplus.ui.modern.usage;

import android.content.DialogInterface;

import java.util.Arrays;

public final class VehicleDialogClickListener implements DialogInterface.OnClickListener {
    // 0 applies the checked items, 1 checks all items first
    public final int action;
    public final ModernVehicleDataFragment fragment;
    public final boolean[] selection;

    public VehicleDialogClickListener(ModernVehicleDataFragment fragment, boolean[] selection, int action) { 
        this.fragment = fragment;
        this.selection = selection;
        this.action = action;
    }
 
    @Override public final void onClick(DialogInterface dialog, int which) {
        switch(action) {
            case 0: fragment.applyVisibility(selection); break;
            default:
                Arrays.fill(selection, true);
                fragment.applyVisibility(selection);
        }
    }
}
