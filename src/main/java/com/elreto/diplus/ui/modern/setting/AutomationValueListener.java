/*
 * Handles fragment results for the automation settings and also works as a SafeRunner.ResultTask.
 * For index 0, a result's "value" is written through AutomationValueAction variant 2, and then the
 * controller is notified and the content refreshed. For any other index, the value is clamped into
 * the selected command's range. call() parses element 1 of the status light settings as an int.
 */
package com.elreto.diplus.ui.modern.setting;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.elreto.diplus.safe.SafeRunner;

public final class AutomationValueListener implements FragmentResultListener, SafeRunner.ResultTask {
    public final int index;
    public final ModernAutomationSettingsDialogFragment fragment;

    @Override
    public final void onFragmentResult(String s, Bundle bundle) {
        switch (index) {
            case 0 -> {
                // Bundle.getDouble gives 0.0 when "value" is absent, and the cast truncates toward
                // zero, so 12.7 becomes 12.
                int value = (int) bundle.getDouble("value");
                new AutomationValueAction(fragment, value, 2).run();
                fragment.controller.notifyConfigChanged();
                fragment.refreshContent();
            }
            default -> {
                CommandCatalog.Command command = fragment.selectedCommand;
                // Without a selected command, or when that command has no range, the result is
                // ignored.
                if (command != null) {
                    CommandCatalog.ValueRange range = command.range;
                    if (range != null) {
                        int value = (int) bundle.getDouble("value");
                        // Clamps into the range. With a range of 0 to 100, 150 becomes 100 and -5
                        // becomes 0.
                        int min = Math.min(range.max, value);
                        fragment.commandValue = Math.max(range.min, min);
                        fragment.updateCommandValue();
                    }
                }
            }
        }
    }

    @Override
    public final Object call() {
        // Integer.parseInt throws NumberFormatException if that entry is not a plain integer.
        return Integer.parseInt(fragment.controller.config.getStatusLightSettings()[1]);
    }

    public AutomationValueListener(ModernAutomationSettingsDialogFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }
}
