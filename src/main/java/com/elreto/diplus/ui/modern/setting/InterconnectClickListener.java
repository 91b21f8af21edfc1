/*
 * Carries out one of four actions on an interconnect settings fragment when a dialog is clicked,
 * chosen by kind. Kind 0 stores a new random token as the Gonc key. Kind 1 stores a new random
 * token as the API authorization. Kind 2 clears the API authorization. Any other kind sets Gonc
 * compat mode from the clicked index. Every branch first changes activity.state, then calls
 * applyPendingSettings, and then calls refreshScopeViews.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.DialogInterface;

import com.elreto.diplus.R;

import app.util.AppUtils;

public final class InterconnectClickListener implements DialogInterface.OnClickListener {
    // Selects which action this instance performs.
    public final int kind;
    public final ModernInterconnectSettingsDialogFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        ModernInterconnectSettingsDialogFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                fragment.activity.state.setGoncKey(AppUtils.randomToken());
                fragment.activity.applyPendingSettings();
                fragment.showToast(R.string.modern_interconnect_gonc_reset_done);
                fragment.refreshScopeViews();
                return;
            case 1:
                fragment.activity.state.setApiAuthorization(AppUtils.randomToken());
                fragment.activity.applyPendingSettings();
                fragment.showToast(R.string.modern_interconnect_api_generated);
                fragment.refreshScopeViews();
                // Only the generate branch calls showApiCredential, and it does so after the views
                // are refreshed.
                fragment.showApiCredential();
                return;
            case 2:
                // The authorization is cleared by storing an empty string, not null.
                fragment.activity.state.setApiAuthorization("");
                fragment.activity.applyPendingSettings();
                fragment.showToast(R.string.modern_interconnect_api_clear_done);
                fragment.refreshScopeViews();
                return;
            default:
                // This branch covers every kind other than 0, 1 and 2. A click at index 0 gives
                // true, and any other index gives false, so which = 1 turns compat mode off.
                fragment.activity.state.setGoncCompatMode(which == 0);
                fragment.activity.applyPendingSettings();
                // Of the four branches, only this one dismisses the dialog itself.
                dialog.dismiss();
                fragment.refreshScopeViews();
                return;
        }
    }

    public InterconnectClickListener(ModernInterconnectSettingsDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
}
