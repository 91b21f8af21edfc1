/*
 * Reports one of two ADB-related on/off states from system settings as a BooleanSupplier. The
 * index fixed at construction picks which state every read returns.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.ContentResolver;

import com.elreto.diplus.common.AdbHelper;

import java.util.function.BooleanSupplier;

public final class AdbEnabledSupplier implements BooleanSupplier {
        public final int index;
        public final ContentResolver resolver;

        public AdbEnabledSupplier(ContentResolver contentResolver, int index) {
            this.index = index;
            this.resolver = contentResolver;
        }

        @Override // java.util.function.BooleanSupplier
        public final boolean getAsBoolean() {
            ContentResolver contentResolver = this.resolver;
            switch (this.index) {
                case 0:
                    return AdbHelper.getSettingFlag(contentResolver, "adb_enabled");
                // Every index other than 0, including negative or larger ones, reports the
                // wireless state.
                default:
                    return AdbHelper.isWifiAdbEnabled(contentResolver);
            }
        }
    }
