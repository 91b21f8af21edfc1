/*
 * Handles change, click and background-task callbacks for the recorder settings screen,
 * dispatching on kind so one class serves many preferences. Change callbacks write the new value
 * into naviActivity.state and then call applyPendingSettings. Numeric text fields go through
 * CdrValueTask inside SafeRunner.callOrDefault, and its Boolean decides acceptance. A click starts
 * a plain Thread running CdrCommandRunnable, which runs a new instance of kind 13 or 14 here
 * through SafeRunner.runQuietly. That run executes a package-manager shell command and then posts
 * a toast back with runOnUiThread.
 */
package app.settings.listeners;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.setting.sentry.CdrSettingFragment;

import app.util.AppUtils;

public final class CdrPrefListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, SafeRunner.VoidTask {
    // Selects which preference or command this listener handles.
    public final int kind;
    public final CdrSettingFragment fragment;

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        CdrSettingFragment cdrSettingFragment = this.fragment;
        switch (this.kind) {
            // Kind 0 takes the panoramic recording mode as a numeric string; any value above 0
            // first asks the activity for secure-settings access.
            case 0:
                cdrSettingFragment.getClass();
                int parseInt = Integer.parseInt((String) obj);
                NaviActivity activity = cdrSettingFragment.naviActivity;
                if (parseInt > 0) {
                    activity.requestSecureSettings(true);
                }
                // The rear flag is read before setPanoramaCdrMode so the dialog below can tell
                // whether this change switched rear recording off.
                boolean rearCdrEnabled = cdrSettingFragment.naviActivity.state.rearCdr;
                cdrSettingFragment.naviActivity.state.setPanoramaCdrMode(parseInt);
                // Mode 2 and rear recording exclude each other here. For example, choosing "2"
                // while rearCdr is true clears the state flag and unticks the
                // sentry_rear_cdr_enable switch so the screen matches, provided that preference is
                // a SwitchPreferenceCompat.
                if (parseInt == 2 && rearCdrEnabled) {
                    cdrSettingFragment.naviActivity.state.setRearCdr(false);
                    Preference findPreference = cdrSettingFragment.findPreference("sentry_rear_cdr_enable");
                    if (findPreference instanceof SwitchPreferenceCompat) {
                        ((SwitchPreferenceCompat) findPreference).setChecked(false);
                    }
                }
                if (parseInt == 2) {
                    // Every choice of mode 2 shows a notice; when rear recording was on, the
                    // auto-disable message is put first, followed by a blank line.
                    AlertDialog.Builder title = new AlertDialog.Builder(cdrSettingFragment.naviActivity).setTitle(R.string.sentry_five_cdr_notice_title);
                    String string = cdrSettingFragment.naviActivity.getString(R.string.sentry_five_cdr_notice_message);
                    if (rearCdrEnabled) {
                        string = cdrSettingFragment.naviActivity.getString(R.string.sentry_rear_cdr_auto_disabled_for_five) + "\n\n" + string;
                    }
                    title.setMessage(string).setPositiveButton(android.R.string.ok, null).show();
                }
                cdrSettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 1:
                cdrSettingFragment.getClass();
                // Kind 1 hands the text to CdrValueTask kind 0, a double passed to
                // setSentryFileMb. Boolean.FALSE is given as the default, and the returned Boolean
                // decides whether the preference accepts the text.
                return ((Boolean) SafeRunner.callOrDefault(new CdrValueTask(cdrSettingFragment, obj, 0), Boolean.FALSE)).booleanValue();
            case 2:
                cdrSettingFragment.getClass();
                // Kind 2 does the same with CdrValueTask kind 1, an int passed to setCdrSplitSec.
                return ((Boolean) SafeRunner.callOrDefault(new CdrValueTask(cdrSettingFragment, obj, 1), Boolean.FALSE)).booleanValue();
            case 3:
                // Storage priority is stored as the raw string, not as an index.
                cdrSettingFragment.naviActivity.state.setCdrStoragePriority((String) obj);
                cdrSettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 4:
                cdrSettingFragment.getClass();
                // Kinds 4, 5, 6, 8 and 9 come from switch preferences, so obj is cast to Boolean;
                // any other type would throw ClassCastException.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                cdrSettingFragment.naviActivity.state.setWatermarkCdr(booleanValue);
                cdrSettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 5:
                cdrSettingFragment.getClass();
                boolean booleanValue2 = ((Boolean) obj).booleanValue();
                cdrSettingFragment.naviActivity.state.setWatermarkRear(booleanValue2);
                cdrSettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 6:
                cdrSettingFragment.getClass();
                boolean booleanValue3 = ((Boolean) obj).booleanValue();
                cdrSettingFragment.naviActivity.state.setDipStream(booleanValue3);
                cdrSettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 7:
                // Player mode is parsed from the entry text itself.
                cdrSettingFragment.naviActivity.state.setCdrPlayerMode(Integer.parseInt((String) obj));
                cdrSettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 8:
                cdrSettingFragment.getClass();
                boolean booleanValue4 = ((Boolean) obj).booleanValue();
                cdrSettingFragment.naviActivity.state.setPressingAutovoice1(booleanValue4);
                cdrSettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 9:
                cdrSettingFragment.getClass();
                boolean booleanValue5 = ((Boolean) obj).booleanValue();
                cdrSettingFragment.naviActivity.state.setCdrAudio(booleanValue5);
                cdrSettingFragment.naviActivity.applyPendingSettings();
                return true;
            // Any kind above 9 lands here as the panoramic-record switch. Turning it on asks for
            // secure-settings access before the state is written.
            default:
                cdrSettingFragment.getClass();
                boolean booleanValue6 = ((Boolean) obj).booleanValue();
                NaviActivity activity2 = cdrSettingFragment.naviActivity;
                if (booleanValue6) {
                    activity2.requestSecureSettings(true);
                }
                cdrSettingFragment.naviActivity.state.setPanoramaRecord(booleanValue6);
                cdrSettingFragment.naviActivity.applyPendingSettings();
                return true;
        }
    }

    public CdrPrefListener(CdrSettingFragment cdrSettingFragment, int i) {
        this.kind = i;
        this.fragment = cdrSettingFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CdrSettingFragment cdrSettingFragment = this.fragment;
        switch (this.kind) {
            // Kind 10 chooses disable, and any other click kind chooses enable. The command runs
            // on a new Thread so the shell call stays off the UI thread, and returning false
            // leaves the click unconsumed.
            case 10:
                cdrSettingFragment.getClass();
                new Thread(new CdrCommandRunnable(cdrSettingFragment, 1)).start();
                return false;
            default:
                cdrSettingFragment.getClass();
                new Thread(new CdrCommandRunnable(cdrSettingFragment, 0)).start();
                return false;
        }
    }

    @Override
    public final void run() {
        // Kind 13 disables the package for the current user, and any other kind enables it. The
        // toast is posted with runOnUiThread because this runs on the background thread started by
        // the click.
        CdrSettingFragment cdrSettingFragment = this.fragment;
        switch (this.kind) {
            case 13:
                cdrSettingFragment.getClass();
                AppUtils.appCache.runShell("pm disable-user com.byd.cdr ;");
                cdrSettingFragment.naviActivity.runOnUiThread(new CdrCommandRunnable(cdrSettingFragment, 3));
                return;
            default:
                cdrSettingFragment.getClass();
                AppUtils.appCache.runShell("pm enable com.byd.cdr");
                cdrSettingFragment.naviActivity.runOnUiThread(new CdrCommandRunnable(cdrSettingFragment, 2));
                return;
        }
    }
}
