/*
 * Supplies one of two flags for the system settings dialog, chosen by index. Index 0 reports
 * isFeatureAvailable, and any other index reports the inverse of the activity state's
 * exitAfterUninstall.
 */
package com.elreto.diplus.ui.modern.setting;

import java.util.function.BooleanSupplier;

public final class SystemSettingsFlagSupplier implements BooleanSupplier {
        public final int index;
        public final ModernSystemSettingsDialogFragment fragment;

        public SystemSettingsFlagSupplier(ModernSystemSettingsDialogFragment modernSystemSettingsDialogFragment, int index) {
            this.index = index;
            this.fragment = modernSystemSettingsDialogFragment;
        }

        @Override // java.util.function.BooleanSupplier
        public final boolean getAsBoolean() {
            // Read on every call, so callers see the current state rather than a value fixed at
            // construction.
            switch (this.index) {
                case 0:
                    return this.fragment.isFeatureAvailable();
                default:
                    return !this.fragment.activity.state.exitAfterUninstall;
            }
        }
    }
