package com.elreto.diplus.ui.setting;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import app.handlers.DispatchTask;
import app.qrcode.QrCodeEncoder;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.ui.common.ImgPreference;

/**
 * Tools screen; binding is deferred until the activity reports a connection so that state values
 * are populated first.
 */
public class ToolsSettingFragment extends BaseFragment {

    public NaviActivity naviActivity;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.tools_preferences, rootKey);
        naviActivity = (NaviActivity) getActivity();
        // super.onCreatePreferences runs inside the callback, so no preference is bound until the
        // connection exists. imgPreference stays null until then.
        naviActivity.runWhenConnected(new ServiceResultCallback(this, savedInstanceState, rootKey, 1));
    }

    public static void callSuperOnCreatePreferences(ToolsSettingFragment fragment, Bundle savedInstanceState, String rootKey) {
        fragment.superOnCreatePreferences(savedInstanceState, rootKey);
    }

    private void superOnCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void bindPreference(Preference preference) {
        if ("tools_gonc".equals(preference.getKey())) {
            final SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            preferenceCompat.setChecked(naviActivity.state.enableGonc);
            preferenceCompat.setOnPreferenceChangeListener(new ToolsSettingPreferenceListener(this, 0));
        }
        if ("tools_gonc_compat_mode".equals(preference.getKey())) {
            final SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            preferenceCompat.setChecked(naviActivity.state.goncCompatMode);
            preferenceCompat.setOnPreferenceChangeListener(new ToolsSettingPreferenceListener(this, 1));
        }
        if ("tools_gonc_key".equals(preference.getKey())) {
            preference.setOnPreferenceClickListener(new ToolsSettingPreferenceListener(this, 2));
        }
        if ("tools_gonc_Img".equals(preference.getKey())) {
            // Kept so refreshImage can update the QR image later; it is null until this key has
            // been bound.
            imgPreference = (ImgPreference) preference;
        }
    }

    /**
     * Rebuilds the QR image from goncKey. Encoding runs on the calling thread and only the view
     * update is posted to the UI thread.
     */
    public final void refreshImage() {
        if (TextUtils.isEmpty(naviActivity.state.goncKey)) {
            // With no key set, the UI thread runs a task in place of showing a QR code.
            naviActivity.runOnUiThread(new BackgroundTask(this, 1));
        } else {
            // 258 is the bitmap edge length passed to the encoder, drawn in black.
            final Bitmap bitmap = QrCodeEncoder.encode(naviActivity.state.goncKey, 258, Color.BLACK);
            naviActivity.runOnUiThread(new DispatchTask(26, this, bitmap));
        }
    }

    public ImgPreference imgPreference;

    public static final int initialValue = 0;

}
