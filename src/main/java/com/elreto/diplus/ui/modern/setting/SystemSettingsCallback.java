package com.elreto.diplus.ui.modern.setting;

import android.widget.Toast;

import com.elreto.diplus.R;

import java.util.function.Consumer;

/**
 * Receives the result of the access check run for re-authorisation and shows it.
 */
public final class SystemSettingsCallback implements Consumer<Boolean> {
    public final ModernSystemSettingsDialogFragment fragment;
    public final int kind;

    public SystemSettingsCallback(ModernSystemSettingsDialogFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void accept(Boolean granted) {
        if (!fragment.isAdded()) {
            return;
        }
        Toast.makeText(fragment.requireContext(), Boolean.TRUE.equals(granted)
                ? R.string.modern_system_authorized : R.string.modern_system_reauthorize_failed, Toast.LENGTH_SHORT).show();
        fragment.rebuildContent();
    }
}
