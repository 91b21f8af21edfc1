/*
 * Handles clicks in the about dialog: kind 0 closes the dialog, and kinds 1, 2 and any other value
 * set the fragment's scope to VERSION, HELP or SUPPORT and redraw it through populateScope.
 */
package com.elreto.diplus.ui.modern.setting;

import android.view.View;

public final class AboutClickListener implements View.OnClickListener {
    // Selects which action this instance performs.
    public final int kind;
    public final ModernAboutDialogFragment fragment;

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        ModernAboutDialogFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                fragment.dismiss();
                return;
            case 1:
                // The scope is assigned before populateScope, so the redraw runs with the newly
                // chosen value.
                fragment.scope = ModernAboutDialogFragment.Scope.VERSION;
                fragment.populateScope();
                return;
            case 2:
                fragment.scope = ModernAboutDialogFragment.Scope.HELP;
                fragment.populateScope();
                return;
            // Any kind other than 0, 1 or 2, negative values included, lands here and selects
            // SUPPORT.
            default:
                fragment.scope = ModernAboutDialogFragment.Scope.SUPPORT;
                fragment.populateScope();
                return;
        }
    }

    public AboutClickListener(ModernAboutDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
}
