/*
 * Carries one of four follow-up actions for the recorder settings screen as a Runnable. Kinds 0
 * and 1 wrap a new CdrPrefListener task in SafeRunner.runQuietly on whatever thread runs this;
 * CdrPrefListener starts them on a new Thread. Kinds 2 and 3 show a long toast, and
 * CdrPrefListener posts them to the UI thread with runOnUiThread once its shell command has
 * returned.
 */
package app.settings.listeners;

import android.widget.Toast;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.setting.sentry.CdrSettingFragment;

public final class CdrCommandRunnable implements Runnable {
    // 0/1 run the enable/disable command, 2/3 show the matching toast.
    public final int kind;
    public final CdrSettingFragment fragment;

    @Override
    public final void run() {
        CdrSettingFragment cdrSettingFragment = this.fragment;
        // Any kind other than 0, 1 or 2 falls to the disable toast, so kind 3 is matched only
        // through default.
        switch (this.kind) {
            case 0:
                cdrSettingFragment.getClass();
                // Kind 14 is not 13, so CdrPrefListener.run takes its enable branch; kind 13 below
                // takes the disable branch.
                SafeRunner.runQuietly(new CdrPrefListener(cdrSettingFragment, 14));
                return;
            case 1:
                cdrSettingFragment.getClass();
                SafeRunner.runQuietly(new CdrPrefListener(cdrSettingFragment, 13));
                return;
            case 2:
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(cdrSettingFragment.naviActivity, R.string.toast_enable_cmd, 1).show();
                return;
            default:
                Toast.makeText(cdrSettingFragment.naviActivity, R.string.toast_disable_cmd, 1).show();
                return;
        }
    }

    public CdrCommandRunnable(CdrSettingFragment cdrSettingFragment, int i) {
        this.kind = i;
        this.fragment = cdrSettingFragment;
    }
}
