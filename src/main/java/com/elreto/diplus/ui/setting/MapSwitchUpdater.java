/*
 * Applies a support check's result to the dialog on the main thread, setting the status text and
 * whether the apply button can be used.
 */
package com.elreto.diplus.ui.setting;

import android.widget.TextView;

import com.elreto.diplus.R;

public final class MapSwitchUpdater implements Runnable {
    public final BuiltinMapSwitchDialog dialog;
    public final int index;
    public final boolean success;
    public final int status;

    public MapSwitchUpdater(BuiltinMapSwitchDialog dialog, int n, boolean bl, int n2) {
        this.dialog = dialog;
        this.index = n;
        this.success = bl;
        this.status = n2;
    }

    @Override
    public final void run() {
        BuiltinMapSwitchDialog builtinMapSwitchDialog = this.dialog;
        // Without a binding there are no views to update, so the result is dropped.
        if (builtinMapSwitchDialog.binding == null) return;
        // Ignore results from an outdated check
        if (this.index != builtinMapSwitchDialog.viewGeneration) return;
        builtinMapSwitchDialog.setControlsEnabled(false);
        TextView statusView = builtinMapSwitchDialog.binding.status;
        // For example, a supported result with state 0 shows the public text and enables apply;
        // state 1 shows selected and disables apply; an unsupported result always disables it.
        statusView.setText(!this.success ? R.string.map_switch_unsupported
                : this.status == 1 ? R.string.map_switch_selected
                : this.status == 0 ? R.string.map_switch_public : R.string.map_switch_unknown);
        builtinMapSwitchDialog.binding.apply.setEnabled(this.success && this.status != 1);
    }
}
