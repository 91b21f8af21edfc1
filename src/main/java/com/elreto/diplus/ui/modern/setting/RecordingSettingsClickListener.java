/*
 * Click listener for the recording settings dialog. Index 0 closes the dialog, and 1 to 5 switch
 * the scope. Index 6 toggles advanced mode, and any other index opens the AI parameter dialog.
 */
package com.elreto.diplus.ui.modern.setting;

import android.view.View;

import com.elreto.diplus.ui.common.SentryAiParamsDialogFragment;

public final class RecordingSettingsClickListener implements View.OnClickListener {
    public final int index;
    public final ModernRecordingSettingsDialogFragment fragment;

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0 -> fragment.dismiss();
            case 1 -> fragment.setScope(ModernRecordingSettingsDialogFragment.Scope.STALL);
            case 2 -> fragment.setScope(ModernRecordingSettingsDialogFragment.Scope.CDR);
            case 3 -> fragment.setScope(ModernRecordingSettingsDialogFragment.Scope.COMMON);
            case 4 -> fragment.setScope(ModernRecordingSettingsDialogFragment.Scope.STORAGE);
            case 5 -> fragment.setScope(ModernRecordingSettingsDialogFragment.Scope.TOOLS);
            case 6 -> {
                // The section is reset to 0 before refreshUi so the redrawn view starts from its
                // first section after the toggle.
                fragment.advanced = !fragment.advanced;
                fragment.section = 0;
                fragment.refreshUi();
            }
            // The parameter dialog is shown on the child fragment manager, so it is managed
            // together with this fragment.
            default -> SentryAiParamsDialogFragment.newInstance("sentry_ai_params", "modern_recording_ai")
                    .show(fragment.getChildFragmentManager(), "modern_ai_params");
        }
    }

    public RecordingSettingsClickListener(ModernRecordingSettingsDialogFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }
}
