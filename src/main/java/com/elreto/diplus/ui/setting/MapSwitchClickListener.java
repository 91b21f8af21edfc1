/*
 * Handles the three buttons of the built-in map switch dialog, choosing the action by kind: 0
 * starts a check, 1 asks for confirmation before applying, and any other kind closes the dialog.
 */
package com.elreto.diplus.ui.setting;

import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elreto.diplus.R;

import app.cpumonitor.ReleaseOnDismissListener;
import app.theme.ModernStyles;
import app.util.DialogClickListener;

public final class MapSwitchClickListener implements View.OnClickListener {
    public final int kind;
    public final BuiltinMapSwitchDialog dialog;

    public MapSwitchClickListener(BuiltinMapSwitchDialog dialog, int n) {
        this.kind = n;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        BuiltinMapSwitchDialog builtinMapSwitchDialog = this.dialog;
        switch (kind) {
            case 0: {
                builtinMapSwitchDialog.startCheck();
                return;
            }
            case 1:
                // Ask for confirmation only when no check is running
                if (!builtinMapSwitchDialog.checking) {
                    // Passes true to setControlsEnabled before building the confirmation, the
                    // opposite of the false that MapSwitchUpdater passes when a check result
                    // arrives.
                    builtinMapSwitchDialog.setControlsEnabled(true);
                    // The confirmation is kept in the dialog's own field, and both its positive
                    // button and its dismiss listener are handed the same BuiltinMapSwitchDialog,
                    // so the apply step and the cleanup act on it.
                    builtinMapSwitchDialog.dialog = new MaterialAlertDialogBuilder(builtinMapSwitchDialog.requireContext(), ModernStyles.themeOverlayRes(builtinMapSwitchDialog.requireContext()))
                            .setTitle(R.string.map_switch_confirm_title).setMessage(R.string.map_switch_confirm_message)
                            .setNegativeButton(R.string.modern_system_cancel, null)
                            .setPositiveButton(R.string.map_switch_apply, new DialogClickListener(builtinMapSwitchDialog, 4))
                            .setOnDismissListener(new ReleaseOnDismissListener(builtinMapSwitchDialog, 2)).show();
                }
                return;
            default: {
                builtinMapSwitchDialog.dismiss();
                return;
            }
        }
    }
}
