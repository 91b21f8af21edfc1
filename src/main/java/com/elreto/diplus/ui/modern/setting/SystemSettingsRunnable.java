package com.elreto.diplus.ui.modern.setting;

import com.elreto.diplus.databinding.ModernSystemSettingsDialogBinding;

/**
 * Runs one of three system-settings actions chosen by kind, using value as a highlight target, a
 * section index or a system option.
 */
public final class SystemSettingsRunnable implements Runnable {
    // Selects which action this instance performs.
    public final int kind;
    public final ModernSystemSettingsDialogFragment fragment;
    public final int value;

    @Override
    public final void run() {
        int kind = this.kind;
        int value = this.value;
        ModernSystemSettingsDialogFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                {
                    ModernSystemSettingsDialogBinding binding = fragment.binding;
                    // Binding is null when the view is absent, and then nothing is highlighted.
                    if (binding != null) {
                        int highlightColor = fragment.accentColor;
                        int strokeWidth = fragment.dp(2);
                        // The target is cleared once highlighted, so later rebuilds do not scroll back to it.
                        if (SettingsSearchTargets.highlight(binding.rootView, value, highlightColor, strokeWidth)) {
                            fragment.searchTargetTitle = 0;
                        }
                    }
                    return;
                }
            case 1:
                // Kind 1: the section is stored before rebuildContent so that the refresh shows it.
                fragment.section = value;
                fragment.rebuildContent();
                return;
            default:
                // The option is saved, then the activity refreshes, then the dialog redraws from
                // the updated state.
                fragment.activity.state.setDebugMode(value);
                fragment.activity.applyPendingSettings();
                fragment.rebuildContent();
                return;
        }
    }

    public SystemSettingsRunnable(ModernSystemSettingsDialogFragment fragment, int value, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.value = value;
    }
}
