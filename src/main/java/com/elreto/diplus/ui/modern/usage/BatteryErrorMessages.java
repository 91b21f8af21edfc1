/*
 * Turns a raw battery-read error into text for the user. Null or blank input returns null without
 * logging; any other input is logged as a warning. One exact error string is replaced by a
 * localized authorization message, and every other error is returned unchanged.
 */
package com.elreto.diplus.ui.modern.usage;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.elreto.diplus.R;

public final class BatteryErrorMessages {

    private static final String TAG = "BatteryRead";
    private static final String AUTHORIZATION_ERROR = "Native vehicle data error E1";

    @Nullable
    public static String toUserMessage(Context context, @Nullable String error) {
        if (error == null || error.trim().isEmpty()) return null;
        Log.w(TAG, error);
        if (AUTHORIZATION_ERROR.equals(error)) {
            return context.getString(R.string.battery_read_authorization_failed);
        }
        return error;
    }
}
