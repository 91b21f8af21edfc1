/*
 * Handles stall-screen switch and text preferences, plus one click that opens a purchase page.
 * Change callbacks dispatch on kind. Switches and raw-string fields are written to
 * naviActivity.state and followed by applyPendingSettings. Numeric text fields go through
 * StallValueTask inside SafeRunner.callOrDefault with Boolean.FALSE as the default, and its
 * Boolean decides acceptance. A click builds a new listener of kind 13 and runs it with
 * SafeRunner.runQuietly. Its run ignores kind and shows a full-screen dialog holding a
 * JavaScript-enabled WebView that loads a page keyed by state.sim.
 */
package app.settings.listeners;

import android.app.Dialog;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.setting.sentry.StallSettingFragment;

public final class StallPrefListener implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, SafeRunner.VoidTask {
    // Selects which preference this listener handles.
    public final int kind;
    public final StallSettingFragment fragment;

    public StallPrefListener(StallSettingFragment stallSettingFragment, int i) {
        this.kind = i;
        this.fragment = stallSettingFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        StallSettingFragment stallSettingFragment = this.fragment;
        // Listener kinds map to StallValueTask kinds out of order: 1 goes to 0 (delay), 11 to 1
        // (fps), 8 to 3 (low voltage), 10 to 4 (file size), 9 to 5 (low battery), and kind 0 or
        // any unlisted kind to 2 (back seconds). Both sides must be changed together.
        switch (this.kind) {
            case 1:
                stallSettingFragment.getClass();
                return ((Boolean) SafeRunner.callOrDefault(new StallValueTask(stallSettingFragment, obj, 0), Boolean.FALSE)).booleanValue();
            case 2:
                stallSettingFragment.getClass();
                boolean booleanValue = ((Boolean) obj).booleanValue();
                stallSettingFragment.naviActivity.state.setGop5(booleanValue);
                stallSettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 3:
                stallSettingFragment.getClass();
                boolean booleanValue2 = ((Boolean) obj).booleanValue();
                stallSettingFragment.naviActivity.state.setSentryMotionAlarm(booleanValue2);
                stallSettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 4:
                stallSettingFragment.getClass();
                // USB mode is parsed from the entry text as an int, not looked up by index.
                stallSettingFragment.naviActivity.state.setStallUsb(Integer.parseInt((String) obj));
                stallSettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 5:
                stallSettingFragment.getClass();
                boolean booleanValue3 = ((Boolean) obj).booleanValue();
                stallSettingFragment.naviActivity.state.setUsbAon(booleanValue3);
                stallSettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 6:
                // Storage priority keeps the raw string.
                stallSettingFragment.naviActivity.state.setStallSentryStoragePriority((String) obj);
                stallSettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 7:
                stallSettingFragment.getClass();
                boolean booleanValue4 = ((Boolean) obj).booleanValue();
                stallSettingFragment.naviActivity.state.setSentryAudio(booleanValue4);
                stallSettingFragment.naviActivity.applyPendingSettings();
                // The info dialog appears only when audio is switched on, after the setting has
                // already been applied. It has no buttons, so it is dismissed by cancelling.
                if (booleanValue4) {
                    new AlertDialog.Builder(stallSettingFragment.getContext()).setTitle(R.string.stall_audio).setMessage(R.string.stall_audio_summary).setIcon(android.R.drawable.ic_dialog_info).show();
                }
                return true;
            case 8:
                stallSettingFragment.getClass();
                return ((Boolean) SafeRunner.callOrDefault(new StallValueTask(stallSettingFragment, obj, 3), Boolean.FALSE)).booleanValue();
            case 9:
                stallSettingFragment.getClass();
                return ((Boolean) SafeRunner.callOrDefault(new StallValueTask(stallSettingFragment, obj, 5), Boolean.FALSE)).booleanValue();
            case 10:
                stallSettingFragment.getClass();
                return ((Boolean) SafeRunner.callOrDefault(new StallValueTask(stallSettingFragment, obj, 4), Boolean.FALSE)).booleanValue();
            case 11:
                stallSettingFragment.getClass();
                return ((Boolean) SafeRunner.callOrDefault(new StallValueTask(stallSettingFragment, obj, 1), Boolean.FALSE)).booleanValue();
            default:
                stallSettingFragment.getClass();
                return ((Boolean) SafeRunner.callOrDefault(new StallValueTask(stallSettingFragment, obj, 2), Boolean.FALSE)).booleanValue();
        }
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        StallSettingFragment stallSettingFragment = this.fragment;
        stallSettingFragment.getClass();
        // run does not look at kind, so 13 only marks this instance as the click task. Returning
        // false leaves the click unconsumed.
        SafeRunner.runQuietly(new StallPrefListener(stallSettingFragment, 13));
        return false;
    }

    // Shows the purchase page in a full-screen dialog.
    @Override
    public final void run() {
        StallSettingFragment stallSettingFragment = this.fragment;
        NaviActivity activity = stallSettingFragment.naviActivity;
        // The cancel listener does nothing, so cancelling only dismisses the dialog.
        AlertDialog.Builder onCancelListener = new AlertDialog.Builder(activity).setTitle(R.string.vip_buy).setIcon(android.R.drawable.ic_dialog_info).setOnCancelListener(new StallCancelListener());
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        onCancelListener.setView(webView);
        // state.sim is appended as it is, with no URL encoding.
        webView.loadUrl("https://vip.example/Pay?sim=" + stallSettingFragment.naviActivity.state.sim);
        Dialog create = onCancelListener.create();
        create.show();
        // The layout is set after show() so the full-size size is not replaced when the dialog is
        // displayed; -1 is MATCH_PARENT for both width and height.
        create.getWindow().setLayout(-1, -1);
    }
}
