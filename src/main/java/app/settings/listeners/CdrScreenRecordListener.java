/*
 * Toggles screen recording through the activity's service and keeps a preference title in step
 * with it. A click builds a new listener of kind 2 around the same fragment and preference and
 * runs it through SafeRunner.runQuietly. That run flips setTracking according to service.isEnabled
 * and sets the matching start or stop title. Kind 0 only sets the stop title when the service is
 * already enabled, and leaves the title alone otherwise.
 */
package app.settings.listeners;

import android.os.RemoteException;

import androidx.preference.Preference;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.setting.sentry.CdrSettingFragment;

public final class CdrScreenRecordListener implements SafeRunner.VoidTask, Preference.OnPreferenceClickListener {
    // 0 refreshes the title, anything else toggles recording.
    public final int kind;
    public final CdrSettingFragment fragment;
    public final Preference preference;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CdrSettingFragment cdrSettingFragment = this.fragment;
        cdrSettingFragment.getClass();
        // Kind 2 reaches the default branch of run, and the RemoteException that run declares is
        // left to runQuietly. Returning false leaves the click unconsumed.
        SafeRunner.runQuietly(new CdrScreenRecordListener(cdrSettingFragment, this.preference, 2));
        return false;
    }

    @Override
    public final void run() throws RemoteException {
        int i;
        int ordinal = this.kind;
        Preference preference = this.preference;
        CdrSettingFragment cdrSettingFragment = this.fragment;
        switch (ordinal) {
            case 0:
                if (cdrSettingFragment.naviActivity.service.isEnabled()) {
                    preference.setTitle(R.string.sentry_screen_record_stop);
                    return;
                }
                return;
            default:
                // The title names the next action: after stopping it offers start, and after
                // starting it offers stop.
                if (cdrSettingFragment.naviActivity.service.isEnabled()) {
                    cdrSettingFragment.naviActivity.service.setTracking(false);
                    i = R.string.sentry_screen_record_start;
                } else {
                    cdrSettingFragment.naviActivity.service.setTracking(true);
                    i = R.string.sentry_screen_record_stop;
                }
                preference.setTitle(i);
                return;
        }
    }

    public CdrScreenRecordListener(CdrSettingFragment cdrSettingFragment, Preference preference, int i) {
        this.kind = i;
        this.fragment = cdrSettingFragment;
        this.preference = preference;
    }
}
