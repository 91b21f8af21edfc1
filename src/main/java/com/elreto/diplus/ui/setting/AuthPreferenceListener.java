/*
 * Handles clicks and value changes on the authorization preferences of AuthSettingFragment, with
 * one class serving several preferences through the action code given at construction. A value
 * change is handed to a DispatchTask2 run through SafeRunner, and that task's Boolean result
 * decides whether the preference keeps the new value. A click runs an access check, copies an
 * appops shell command, opens an external activity, opens developer settings or posts a status
 * notice, and every click returns false.
 */
package com.elreto.diplus.ui.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.Toast;

import androidx.preference.Preference;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.DispatchTask2;
import com.elreto.diplus.ui.modern.setting.ControllerVisibilityHandler;

import app.util.SystemUtil;

public final class AuthPreferenceListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Chooses the click behaviour: 0 access check, 1 copy command, 3 developer settings, 4 status
     * notice, and 2 or any other value the external activity.
     */
    public final int action;
    public final AuthSettingFragment fragment;

    public AuthPreferenceListener(AuthSettingFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        int result = AuthSettingFragment.defaultIndex;
        AuthSettingFragment fragment2 = this.fragment;
        fragment2.getClass();
        // Returning false tells the preference framework to keep the old value, so the change
        // sticks only when the task, run with false as its default, yields true.
        return ((Boolean) SafeRunner.callOrDefault(new DispatchTask2(26, fragment2, newValue), false)).booleanValue();
    }

    public final boolean onPreferenceClick(Preference preference) {
        int i = this.action;
        AuthSettingFragment fragment2 = this.fragment;
        switch (i) {
            case 0:
                SystemUtil.checkAccessAsync(fragment2.activity, null);
                return false;
            case 1:
                // The appops command targets the app's own Android user, which is the process UID
                // divided by 100000: UID 1010123 gives user 10 and UID 10123 gives user 0.
                int result2 = AuthSettingFragment.defaultIndex;
                ((ClipboardManager) fragment2.getContext().getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("text", "appops set --user " + (android.os.Process.myUid() / 100000) + " com.elreto.diplus PROJECT_MEDIA allow"));
                // A duration of 1 is Toast.LENGTH_LONG.
                Toast.makeText(fragment2.getContext(), R.string.copy_cmd_to_clipboard, 1).show();
                return false;
            case 2:
            default:
                int result3 = AuthSettingFragment.defaultIndex;
                fragment2.getClass();
                try {
                    Intent localIntent6 = new Intent();
                    localIntent6.setAction("android.intent.action.MAIN");
                    localIntent6.setClassName("com.byd.rapidmode", "com.byd.rapidmode.RapidModeActivity");
                    fragment2.startActivity(localIntent6);
                } catch (Throwable e) {
                    // If the explicit activity cannot be started, for example when startActivity
                    // throws ActivityNotFoundException, ControllerVisibilityHandler is handed to
                    // the activity to run once it is connected.
                    fragment2.activity.runWhenConnected(new ControllerVisibilityHandler(fragment2, 1));
                }
                return false;
            case 3:
                int result4 = AuthSettingFragment.defaultIndex;
                fragment2.getClass();
                try {
                    SystemUtil.openAdbSettings(fragment2.getContext());
                } catch (Throwable th) {
                    // If developer settings cannot be opened, a status notice with false is posted
                    // instead; case 4 posts the same notice with true.
                    SystemUtil.notifyStatus(fragment2.getContext(), false);
                }
                return false;
            case 4:
                int result5 = AuthSettingFragment.defaultIndex;
                SystemUtil.notifyStatus(fragment2.getContext(), true);
                return false;
        }
    }
}
