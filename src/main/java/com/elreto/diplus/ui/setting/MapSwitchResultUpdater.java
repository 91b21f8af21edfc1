package com.elreto.diplus.ui.setting;

import com.elreto.diplus.R;
import com.elreto.diplus.navigation.BuiltinMapSwitch$Result;

/**
 * Shows the outcome of an apply on the main thread and ends the switching state; a result from an
 * outdated view is dropped.
 */
public final class MapSwitchResultUpdater implements Runnable {
    public final BuiltinMapSwitchDialog dialog;
    public final int index;
    public final BuiltinMapSwitch$Result result;

    public MapSwitchResultUpdater(BuiltinMapSwitchDialog dialog, int index, BuiltinMapSwitch$Result result) {
        this.dialog = dialog;
        this.index = index;
        this.result = result;
    }

    @Override
    public final void run() {
        dialog.pendingStart = false;
        if (dialog.binding == null || index != dialog.viewGeneration) return;
        dialog.setControlsEnabled(false);
        int text;
        switch (result) {
            case UNSUPPORTED: text = R.string.map_switch_unsupported; break;
            case ALREADY_SELECTED: text = R.string.map_switch_selected; break;
            case VERIFIED: text = R.string.map_switch_verified; break;
            case UNCONFIRMED: text = R.string.map_switch_unconfirmed; break;
            default: text = R.string.map_switch_failed; break;
        }
        dialog.binding.text.setText(text);
        // A verified or already selected map leaves nothing to apply.
        dialog.binding.apply.setEnabled(result == BuiltinMapSwitch$Result.UNCONFIRMED
                || result == BuiltinMapSwitch$Result.FAILED);
    }
}
