/*
 * Handles change and click events for one preference of AccSentrySettingFragment, with the int
 * passed at construction choosing which setting a change writes. Most branches cast the new value,
 * store it on the activity's state object and only then call applyPendingSettings, so the apply
 * step sees the updated state. Branch 1 and any unmatched kind instead hand the fragment and raw
 * value to a CommandDispatcher run through SafeRunner.callOrDefault. A click ignores the kind and
 * calls changeSetting(4, 1, 0) on the activity.
 */
package app.settings.listeners;

import androidx.preference.Preference;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.setting.CommandDispatcher;
import com.elreto.diplus.ui.setting.sentry.AccSentrySettingFragment;

import java.util.ArrayList;

/**
 * One instance serves one preference; the same object can be registered as both change and click
 * listener because the click path never reads kind.
 */
public final class AccSentryPrefListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    // Selects which preference this listener handles.
    public final int kind;
    /**
     * Supplies the naviActivity whose state and applyPendingSettings call the direct branches use.
     */
    public final AccSentrySettingFragment fragment;

    public AccSentryPrefListener(AccSentrySettingFragment paramAccSentrySettingFragment, int paramInt) {
        this.kind = paramInt;
        this.fragment = paramAccSentrySettingFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        AccSentrySettingFragment accSentrySettingFragment = this.fragment;
        // Kinds 0 to 6 map to separate settings; kind 1 shares its branch with every value outside
        // 0 to 6.
        switch (this.kind) {
            case 0:
                ArrayList<String> arrayList = AccSentrySettingFragment.storageDescriptions;
                accSentrySettingFragment.getClass();
                // The cast assumes a switch preference that delivers a Boolean; any other value
                // type throws ClassCastException.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                NaviActivity activity = accSentrySettingFragment.naviActivity;
                // Secure settings are requested only when the switch is turned on; turning it off
                // skips the request.
                if (booleanValue) {
                    activity.requestSecureSettings(true);
                }
                // Keeps the separate disable switch the inverse of this one: enabling (true)
                // unchecks it, disabling (false) checks it.
                accSentrySettingFragment.disableSwitch.setChecked(true ^ booleanValue);
                // State is written before applyPendingSettings so the apply step works with the
                // new value.
                activity.state.setEnableSentry(booleanValue);
                activity.applyPendingSettings();
                return true;
            case 1:
            default:
                ArrayList<String> arrayList7 = AccSentrySettingFragment.storageDescriptions;
                accSentrySettingFragment.getClass();
                // CommandDispatcher gets code 8, the fragment and the raw value; Boolean.FALSE is
                // passed as the default, and the returned Boolean decides whether the preference
                // keeps the new value.
                return ((Boolean) SafeRunner.callOrDefault(new CommandDispatcher(8, accSentrySettingFragment, obj), Boolean.FALSE)).booleanValue();
            case 2:
                ArrayList<String> arrayList2 = AccSentrySettingFragment.storageDescriptions;
                accSentrySettingFragment.getClass();
                boolean booleanValue2 = ((Boolean) obj).booleanValue();
                NaviActivity activity2 = accSentrySettingFragment.naviActivity;
                activity2.state.setSentryTts(booleanValue2);
                activity2.applyPendingSettings();
                return true;
            case 3:
                ArrayList<String> arrayList3 = AccSentrySettingFragment.storageDescriptions;
                accSentrySettingFragment.getClass();
                // The string is stored as given, with no trimming or empty check, so an empty
                // entry is saved as empty.
                accSentrySettingFragment.naviActivity.state.setSentryStartCmd((String) obj);
                accSentrySettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 4:
                ArrayList<String> arrayList4 = AccSentrySettingFragment.storageDescriptions;
                accSentrySettingFragment.getClass();
                accSentrySettingFragment.naviActivity.state.setSentryStartedCmd((String) obj);
                accSentrySettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 5:
                ArrayList<String> arrayList5 = AccSentrySettingFragment.storageDescriptions;
                accSentrySettingFragment.getClass();
                accSentrySettingFragment.naviActivity.state.setSentryStopCmd((String) obj);
                accSentrySettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 6:
                ArrayList<String> arrayList6 = AccSentrySettingFragment.storageDescriptions;
                accSentrySettingFragment.getClass();
                accSentrySettingFragment.naviActivity.state.setSentryCloseScreenCmd((String) obj);
                accSentrySettingFragment.naviActivity.applyPendingSettings();
                return true;
        }
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Returning true marks the click as handled by this listener.
        this.fragment.naviActivity.changeSetting(4, 1, 0);
        return true;
    }
}
