package com.elreto.diplus.ui.setting;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Bundle;
import android.util.Size;

import androidx.annotation.Nullable;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.ui.common.ImagePreference;

import app.dvr.config.DeviceSettings;
import app.handlers.DispatchTask;
import app.qrcode.QrCodeEncoder;
import app.util.DeviceFeatures;

import java.util.ArrayList;
import java.util.List;

public class RtvsSettingFragment extends BaseFragment {

    public static boolean codecsLoaded = true;
    public static final ArrayList<String> codecEntries = new ArrayList<>();
    public static final ArrayList<String> sizeEntries = new ArrayList<>();
    public static int selectedSizeKey;
    public NaviActivity activity;
    public ImagePreference imagePreference;
    public SwitchPreferenceCompat qlyDisableSwitch;

    // Registered listeners to this activity

    public final NaviActivity.ActivityListener activityListener = new NaviActivity.ActivityListener() {
        @Override
        public final void onMessage(String message) {
        }

        @Override
        public final void onLost() {
            updatePreview();
        }

        @Override
        public final void onReady() {
            updatePreview();
        }
    };

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.qly_preferences, rootKey);
        activity = (NaviActivity) getActivity();
        // Register listener
        activity.addListener(activityListener);

        activity.runWhenConnected(new ServiceResultCallback(this, savedInstanceState, rootKey, 0));
    }

    /**
     * @noinspection ConstantConditions
     */

    @Override
    public final void bindPreference(Preference preference) {
        Preference.OnPreferenceChangeListener listener = null;

        if ("qlyEnable".equals(preference.getKey())) {
            ((SwitchPreferenceCompat)preference).setChecked(activity.state.powerBoot);
            listener = new RtvsSettingChangeListener(this, 0);
        } else if ("qlyDisable".equals(preference.getKey())) {
            qlyDisableSwitch =(SwitchPreferenceCompat)preference;
            qlyDisableSwitch.setChecked(!activity.state.powerBoot);
            return;
        } else if ("".equals(preference.getKey())) {
            ((EditTextPreference) preference).setText(activity.state.sim);
            if (activity.state.sim != null && activity.state.sim.length() > 0
                    && !"111111111111".equals(activity.state.sim)) {
                ((EditTextPreference) preference).setEnabled(false);
            }
            return;
        } else if ("avSize".equals(preference.getKey())) {
            ListPreference listPreference = ((ListPreference) preference);
            String[] entryList = sizeEntries.toArray(new String[0]);
            listPreference.setEntries(entryList);
            listPreference.setEntryValues(entryList);
            DeviceSettings state = activity.state;
            Size size = null;
            List<Size> list = state.mapSizes.containsKey(selectedSizeKey)
                    ? state.mapSizes.get(selectedSizeKey) : null;
            if (list != null && list.size() > 0) {
                for (Size ls : list) {
                    if (ls.getWidth() == state.width &&
                            ls.getHeight() == state.height) {
                        size = ls;
                        break;
                    }
                }
                if (size == null) {
                    for (int i = 0; i < list.size(); i++) {
                        size = list.get(i);
                        if (size.getWidth() <= state.width && size.getHeight() <= state.height) {
                            break;
                        }
                        size = null;
                    }
                }
                if (size == null) {
                    size = list.get(0);
                }
            }
            listPreference.setValue(size == null ? "" : sizeToKey(size));
            listener = new RtvsSettingChangeListener(this, 1);
        } else if ("av_quality".equals(preference.getKey())) {
            ((ListPreference) preference).setValueIndex(activity.state.getQualityLevel(0));
            final ListPreference lp = (ListPreference) preference;
            listener = new RtvsListChangeListener(this, lp, 0);
        } else if ("".equals(preference.getKey())) {
            ((ListPreference) preference).setValueIndex(activity.state.codecAb);
            final ListPreference lp = (ListPreference) preference;
            listener = new RtvsListChangeListener(this, lp, 1);
        } else if ("avCodeType".equals(preference.getKey())) {
            ListPreference listPreference = ((ListPreference) preference);
            String[] entryList = codecEntries.toArray(new String[0]);
            listPreference.setEntries(entryList);
            listPreference.setEntryValues(entryList);
            listPreference.setValue(activity.state.cAvCodeType == 99 ? "" : "");
            listener = new RtvsSettingChangeListener(this, 2);
        } else if ("qlyReadSetting".equals(preference.getKey())) {
            preference.setOnPreferenceClickListener(new RtvsSettingChangeListener(this, 3));
            return;
        } else if ("".equals(preference.getKey())) {
            imagePreference = (ImagePreference) preference;
            return;
        } else {
            return;
        }

        /* Update preference change listener
         */
        preference.setOnPreferenceChangeListener(listener);
    }

    @Override
    public final void onDestroy() {
        // Unregister listener
        activity.removeListener(activityListener);

        super.onDestroy();
    }

    public final void loadCodecsAndSizes() {
        activity.refreshState(null);
        if (!codecsLoaded)
            return;
        codecsLoaded = false;

        final ArrayList<String> nameList = sizeEntries;
        //noinspection MismatchedQueryAndUpdateOfCollection
        final ArrayList<String> codeList = codecEntries;
        nameList.clear();
        codeList.clear();

        /* Populate size list
         */
        boolean hasHevc = false;
        if (activity.state.mapSizes.size() > 0) {
            if (activity.state.mapSizes.containsKey(0)) {
                selectedSizeKey = 0;
            } else {
                selectedSizeKey = (int) activity.state.mapSizes.keySet().toArray()[0];
            }
            List<Size> sizes = activity.state.mapSizes.get(selectedSizeKey);
            for (Size ls : sizes) {
                nameList.add(sizeToKey(ls));
            }
        }

        /* Populate codec list
         */
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] codecInfos = codecList.getCodecInfos();
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (!codecInfo.isEncoder()) {
                continue;
            }
            try {
                String codecName = codecInfo.getName();
                if (!"".equals(Build.SERIAL) && (codecName == null || codecName.startsWith("OMX.google") || codecName.startsWith("c2.android"))) {
                    continue;
                }
                for (String type : codecInfo.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(("video/avc"))) {
                        if (!codeList.contains(""))
                            codeList.add("");
                    } else if (type.equalsIgnoreCase("video/hevc")) {
                        if (!codeList.contains(""))
                            codeList.add("");
                        hasHevc = true;
                    }

                }
            } catch (Throwable tt) {
                tt.printStackTrace();
            }
        }
        DeviceSettings state = activity.state;
        if (hasHevc) {
            // 支持硬编码的机型，默认用hevc
            // 是否自动切换H265编码器
            if (!state.autoBydCodec) {
                return;
            }
            // 自动设置为hevc
            state.setAutoBydCodec(false);
            activity.state.setCAvCodeType(99);
        } else {
            if (state.cAvCodeType == 98) {
                return;
            }
            state.setCAvCodeType(98);
        }
        activity.applyPendingSettings();
    }

    public static String sizeToKey(Size size) {
        return size.getWidth() + "x" + size.getHeight();
    }

    public final void updatePreview() {
        if (activity.client.isConnected()) {
            String text = "diplus:" + DeviceFeatures.hash(activity.state.sim + "" + activity.state.authorityId + "" + activity.state.cDeviceId);
            Bitmap bitmap = QrCodeEncoder.encode(text, 258, Color.BLACK);
            activity.runOnUiThread(new DispatchTask(24, this, bitmap));
        } else {
            activity.runOnUiThread(new BackgroundTask(this, 0));
        }
    }

    public static void callSuperOnCreatePreferences(RtvsSettingFragment fragment, Bundle savedInstanceState, String rootKey) {
        fragment.superOnCreatePreferences(savedInstanceState, rootKey);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void superOnCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
    }
}
