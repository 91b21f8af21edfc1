/*
 * Applies a stall-screen list-preference change to naviActivity.state and then calls
 * applyPendingSettings, choosing the setting by kind. Most kinds store the entry's position from
 * findIndexOfValue. Kind 1 instead passes the fragment, the preference and the value to another
 * task inside SafeRunner.callOrDefault, with Boolean.FALSE as the default, and returns that task's
 * Boolean. Kind 3 may open ROIActivity after saving. The frame-rate and preset setters get 0 as
 * their second argument, where CdrListPrefListener passes 1.
 */
package app.settings.listeners;

import android.content.Intent;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.elreto.diplus.activity.ROIActivity;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.setting.sentry.StallSettingFragment;

public final class StallListPrefListener implements Preference.OnPreferenceChangeListener {
    // Selects which list preference this listener handles.
    public final int kind;
    public final StallSettingFragment fragment;
    public final ListPreference preference;

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        StallSettingFragment stallSettingFragment = this.fragment;
        ListPreference listPreference = this.preference;
        switch (this.kind) {
            case 0:
                // An unknown entry value yields index -1, which is passed on unchanged.
                stallSettingFragment.naviActivity.state.setTimeLapseResolution(listPreference.findIndexOfValue((String) obj));
                stallSettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 1:
                stallSettingFragment.getClass();
                return ((Boolean) SafeRunner.callOrDefault(new androidx.camera.core.processing.j_2(stallSettingFragment, 13, listPreference, obj), Boolean.FALSE)).booleanValue();
            case 2:
                stallSettingFragment.naviActivity.state.setStallWakeUpMcu(listPreference.findIndexOfValue((String) obj));
                stallSettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 3:
                stallSettingFragment.naviActivity.state.setSentryAccuracyLevel(listPreference.findIndexOfValue((String) obj));
                stallSettingFragment.naviActivity.applyPendingSettings();
                // After the level is saved, getRecordLength(0) is read from state. A positive
                // result is sent to ROIActivity as the "id" extra, while 0 or less opens nothing.
                int roiId = stallSettingFragment.naviActivity.state.getRecordLength(0);
                if (roiId > 0) {
                    Intent intent = new Intent(stallSettingFragment.getContext(), ROIActivity.class);
                    intent.putExtra("id", roiId);
                    stallSettingFragment.getContext().startActivity(intent);
                }
                return true;
            case 4:
                // Same setter as the recorder screen's frame rate, but with 0 as the second
                // argument.
                stallSettingFragment.naviActivity.state.setFrameRate(listPreference.findIndexOfValue((String) obj), 0);
                stallSettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 5:
                stallSettingFragment.getClass();
                stallSettingFragment.naviActivity.state.applyPreset(listPreference.findIndexOfValue((String) obj), 0);
                stallSettingFragment.naviActivity.applyPendingSettings();
                return true;
            // Kinds above 5, and negative kinds, set the codec with the same setter as the
            // recorder screen's kind 1.
            default:
                stallSettingFragment.naviActivity.state.setCodecAb(listPreference.findIndexOfValue((String) obj));
                stallSettingFragment.naviActivity.applyPendingSettings();
                return true;
        }
    }

    public StallListPrefListener(StallSettingFragment stallSettingFragment, ListPreference listPreference, int i) {
        this.kind = i;
        this.fragment = stallSettingFragment;
        this.preference = listPreference;
    }
}
