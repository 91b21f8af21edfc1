package com.elreto.diplus.ui.modern.setting;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.elreto.diplus.service.FloatingWindowManager;
import com.elreto.diplus.service.MainService;

import java.util.function.Consumer;

import app.display.ScreenOrientationManager;
import app.util.AppUtils;

/**
 * The system settings dialog's consumers, chosen by index: 0 rebuilds the dialog when the
 * activity's settings are refreshed; 1 to 4 apply a switch row's new value (ADB mode, landscape,
 * the ADB switch, keeping the app after uninstall).
 */
public final class SystemSettingsConsumer implements Consumer {
    public final int index;
    public final ModernSystemSettingsDialogFragment fragment;

    @Override
    public final void accept(Object object) {
        switch (index) {
            case 0 -> {
                // Settings arrive after the view may be gone; only a live view is rebuilt.
                if (fragment.binding != null) {
                    fragment.rebuildContent();
                }
            }
            case 1 -> AppUtils.isDiVehicle = (Boolean) object;
            case 2 -> {
                boolean landscape = (Boolean) object;
                MainService service = MainService.instance;
                FloatingWindowManager floating = service != null ? service.floatingManager : null;
                ScreenOrientationManager orientationManager = floating != null ? floating.orientationManager : null;
                if (orientationManager != null) {
                    // Saves the preference and applies the overlay window.
                    orientationManager.setLandscape(landscape);
                } else {
                    // Without a running service the choice is stored for its next start.
                    Context context = fragment.requireContext();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("force_app_landscape", landscape).apply();
                }
            }
            case 3 -> new AdbToggleSetting(fragment.requireContext().getContentResolver(), 0).test((Boolean) object);
            default -> fragment.activity.state.setExitAfterUninstall(!(Boolean) object);
        }
    }

    public SystemSettingsConsumer(ModernSystemSettingsDialogFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }
}
