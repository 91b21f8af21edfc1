/*
 * Switches NaviActivity's window chrome as navigation enters or leaves the modern shell
 * destination. On entry it saves the window's bar colours, system UI flags and, on API 29 and up,
 * the navigation bar contrast setting. It then hides the bottom navigation and action bar and
 * applies the modern colours, light or dark bar icons and text scale. On leaving, it resets the
 * font scale to 1.0 and restores the saved window state once.
 */
package com.elreto.diplus.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import app.theme.ModernPrefs;
import app.theme.TypographyScaler;

import com.elreto.diplus.R;

public final class ShellDestinationListener implements NavController.OnDestinationChangedListener {
    public final NaviActivity activity;

    public ShellDestinationListener(NaviActivity naviActivity) {
        this.activity = naviActivity;
    }

    @Override
    public final void onDestinationChanged(NavController navController, NavDestination navDestination, Bundle bundle) {
        boolean lightBars;
        int flags;
        NaviActivity instance = NaviActivity.instance;
        NaviActivity activity = this.activity;
        activity.getClass();
        boolean supportsContrast = true;
        boolean isModernShell = navDestination.getId() == R.id.navigation_modern_shell;
        boolean wasModernShell = activity.modernUiHidden;
        // State is saved only on the transition into the shell, so repeated shell events cannot
        // overwrite the saved values with the modern styling.
        if (isModernShell && !wasModernShell) {
            // Remember the window styling so it can be restored when leaving the modern shell
            Window window = activity.getWindow();
            activity.savedStatusBarColor = window.getStatusBarColor();
            activity.savedNavigationBarColor = window.getNavigationBarColor();
            activity.savedSystemUiVisibility = window.getDecorView().getSystemUiVisibility();
            if (Build.VERSION.SDK_INT >= 29) {
                activity.savedNavigationBarContrast = window.isNavigationBarContrastEnforced();
            }
            activity.windowStateSaved = true;
        }
        activity.modernUiHidden = isModernShell;
        // 8 is View.GONE and 0 is View.VISIBLE.
        activity.binding.bottomNav.setVisibility(isModernShell ? 8 : 0);
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            if (activity.modernUiHidden) {
                supportActionBar.hide();
            } else {
                supportActionBar.show();
            }
        }
        if (!activity.modernUiHidden) {
            // Restoring happens only on the transition out of the shell, and windowStateSaved
            // makes sure the saved values are applied just once.
            if (wasModernShell) {
                TypographyScaler.setFontScale(activity, 1.0f);
                if (activity.windowStateSaved) {
                    Window window2 = activity.getWindow();
                    window2.setStatusBarColor(activity.savedStatusBarColor);
                    window2.setNavigationBarColor(activity.savedNavigationBarColor);
                    window2.getDecorView().setSystemUiVisibility(activity.savedSystemUiVisibility);
                    if (Build.VERSION.SDK_INT >= 29) {
                        window2.setNavigationBarContrastEnforced(activity.savedNavigationBarContrast);
                    }
                    activity.windowStateSaved = false;
                }
            }
            activity.invalidateOptionsMenu();
            return;
        }
        TypographyScaler.setFontScale(activity, ModernPrefs.textScaleFactor(ModernPrefs.getTextScale(activity)));
        Window window3 = activity.getWindow();
        int color = ContextCompat.getColor(activity, R.color.modern_top);
        window3.setStatusBarColor(color);
        window3.setNavigationBarColor(color);
        String displayMode = ModernPrefs.getDisplayMode(activity);
        // Bars use light styling unless the display mode is "dark", or is any value other than
        // "light" while the uiMode night bits are 32. For example, "light" always gives light
        // bars, even at night.
        if (!"light".equals(displayMode) && ("dark".equals(displayMode) || (activity.getResources().getConfiguration().uiMode & 48) == 32)) {
            lightBars = false;
        } else {
            lightBars = true;
        }
        int systemUiVisibility = window3.getDecorView().getSystemUiVisibility();
        if (lightBars) {
            // 8192 is SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, and masking with -8193 clears only that
            // bit.
            flags = systemUiVisibility | 8192;
        } else {
            flags = systemUiVisibility & (-8193);
        }
        // 16 is SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, which is set or cleared only from API 26.
        if (Build.VERSION.SDK_INT >= 26) {
            if (lightBars) {
                flags |= 16;
            } else {
                flags &= -17;
            }
        }
        window3.getDecorView().setSystemUiVisibility(flags);
        // The contrast call is made only on API 29 and up.
        if (Build.VERSION.SDK_INT < 29) {
            supportsContrast = false;
        }
        if (supportsContrast) {
            androidx.transition.TransitionCompat.disableNavigationBarContrast(window3);
        }
        activity.invalidateOptionsMenu();
    }
}
