/*
 * Dismiss listener that clears the interconnect fragment's activeDialog when the dialog it was
 * created with closes.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class InterconnectDismissListener implements DialogInterface.OnDismissListener {
    public final int index;
    public final ModernInterconnectSettingsDialogFragment fragment;
    /**
     * Compared by reference, so a newer dialog already stored in activeDialog is left in place.
     */
    public final AlertDialog dialog;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Both variants only drop the fragment's reference to this dialog.
        if (fragment.activeDialog == dialog) {
            fragment.activeDialog = null;
        }
    }

    public InterconnectDismissListener(ModernInterconnectSettingsDialogFragment fragment, AlertDialog dialog, int index) {
        this.index = index;
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
