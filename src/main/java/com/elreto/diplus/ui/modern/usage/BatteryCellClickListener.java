/*
 * Click handler that opens the battery cell dialog for a vehicle data fragment. It uses the
 * fragment's parent fragment manager and its host activity cast to NaviActivity. The stored action
 * only decides which boolean flag is passed to showDialog.
 */
package com.elreto.diplus.ui.modern.usage;

import android.view.View;

import com.elreto.diplus.activity.NaviActivity;

public final class BatteryCellClickListener implements View.OnClickListener {
    // 0 opens the dialog with the flag set, any other value without it
    public final int action;
    public final ModernVehicleDataFragment fragment;

    public BatteryCellClickListener(ModernVehicleDataFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override public final void onClick(View view) {
        switch(action) {
            // requireActivity throws if the fragment is not attached, and the cast fails if the
            // host is not a NaviActivity.
            case 0: BatteryCellDialogFragment.showDialog(fragment.getParentFragmentManager(), (NaviActivity)fragment.requireActivity(), true); return;
            default: BatteryCellDialogFragment.showDialog(fragment.getParentFragmentManager(), (NaviActivity)fragment.requireActivity(), false);
        }
    }
}
