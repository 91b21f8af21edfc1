/*
 * Edits the settings of one Device handed over by DiYcsFragment. When the ycs_items group is
 * bound, it adds one text or switch preference per device field. Each is wired through a
 * ConsumerPreferenceChangeListener to a DiYcsItemFieldSetter whose index picks the field, from 0
 * for the name to 9 for quickstart. The changed flag starts false at creation. If it is true on
 * pause, a DeviceSaveTask for the device and the parent fragment is posted to the activity's
 * background thread.
 */
package com.elreto.diplus.ui.setting;

import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.castremote.common.Device;

public class DiYcsItemFragment extends BaseFragment {
    public PreferenceGroup itemsGroup;
    public NaviActivity activity;
    public DiYcsFragment parentFragment;
    public Device device;
    public boolean changed; //To avoid unnecessary saves

    public static final int defaultIndex = 0;

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.ycs_item_preferences, rootKey);
        changed = false;
        activity = (NaviActivity) getActivity();
        super.onCreatePreferences(savedInstanceState, rootKey);
    }

    @Override
    public final void bindPreferenceGroup(PreferenceGroup preferenceGroup) {
        super.bindPreferenceGroup(preferenceGroup);
        // device must already be set, as openItemFragment does before committing, because every
        // field below is read from it.
        if ("ycs_items".equals(preferenceGroup.getKey())) {
            itemsGroup = preferenceGroup;
            addTextPreference(R.string.ycs_item_name, device.name, new DiYcsItemFieldSetter(this, 0));
            // The address field appears for every device but can be edited only when type is 1.
            addTextPreference(R.string.ycs_ip, device.address, new DiYcsItemFieldSetter(this, 1))
                    .setEnabled(device.type == 1);
            addTextPreference(R.string.ycs_app, device.startApp, new DiYcsItemFieldSetter(this, 2));
            addSwitchPreference(R.string.ycs_audio, new DiYcsItemFieldSetter(this, 3), device.isAudio);
            // The switch shows on for any positive audioStreamType, for example 3, and off for 0.
            addSwitchPreference(R.string.ycs_audio_navi, new DiYcsItemFieldSetter(this, 4), device.audioStreamType > 0);
            addSwitchPreference(R.string.ycs_full, new DiYcsItemFieldSetter(this, 5), device.changeToFullOnConnect);
            addSwitchPreference(R.string.ycs_light_off_on_connect, new DiYcsItemFieldSetter(this, 6), device.lightOffOnConnect);
            addSwitchPreference(R.string.ycs_full_auto_mini, new DiYcsItemFieldSetter(this, 7), device.smallToMiniOnRunning);
            addSwitchPreference(R.string.ycs_reconnect_on_close, new DiYcsItemFieldSetter(this, 8), device.reconnectOnClose);
            addSwitchPreference(R.string.ycs_quickstart, new DiYcsItemFieldSetter(this, 9), device.quickstart);
            // A delete entry handled by DiYcsUnbindAction is added only for type 1 devices.
            if (device.type == 1) {
                DiYcsUnbindAction unbindAction = new DiYcsUnbindAction(this);
                Preference deletePreference = new Preference(activity);
                deletePreference.setTitle(R.string.ycs_del);
                deletePreference.setKey("tmp_diycs_2132019955");
                deletePreference.setOnPreferenceClickListener(unbindAction);
                itemsGroup.addPreference(deletePreference);
            }
        }
    }

    @Override
    public final void onPause() {
        // Save the edited device when leaving
        if (changed && device != null)
            activity.backgroundThread.post2(new DeviceSaveTask(parentFragment, device));

        super.onPause();
    }

    /**
     * Returns the preference so the caller can adjust it further, as with disabling the address
     * field.
     */
    public final EditTextPreference addTextPreference(int title, String summary, DiYcsItemFieldSetter action) {
        // Keys are built from the title resource id, so each title gives its own key, and the e
        // prefix keeps text keys apart from the s-prefixed switch keys.
        String key = "tmp_diycs_e" + title;
        EditTextPreference editTextPreference = new EditTextPreference(activity);
        editTextPreference.setTitle(title);
        editTextPreference.setKey(key);
        // The summary shows the current text, so the stored value is visible without opening the
        // dialog.
        editTextPreference.setSummaryProvider(EditTextPreference.SimpleSummaryProvider.getInstance());
        itemsGroup.addPreference(editTextPreference);
        editTextPreference.setText(summary);
        editTextPreference.setOnPreferenceChangeListener(new ConsumerPreferenceChangeListener(this, action, 0));
        return editTextPreference;
    }

    public final void addSwitchPreference(int title, DiYcsItemFieldSetter action, boolean state) {
        String key = "tmp_diycs_s" + title;
        SwitchPreferenceCompat csPref = new SwitchPreferenceCompat(activity);
        csPref.setKey(key);
        csPref.setTitle(title);
        itemsGroup.addPreference(csPref);
        // The initial state comes from the device value passed by the caller and is applied after
        // the switch joins the group, the same order used for text preferences.
        csPref.setChecked(state);
        csPref.setOnPreferenceChangeListener(new ConsumerPreferenceChangeListener(this, action, 1));
    }
}
