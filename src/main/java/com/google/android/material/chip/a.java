package com.google.android.material.chip;

import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.ui.modern.setting.ModernRecordingSettingsDialogFragment;
import com.elreto.diplus.ui.modern.usage.TripElevationDialogFragment;

/**
 * App code (a kind-switch check listener that an optimizer placed in this library package), the
 * kind picking the action and the type of the target. 5: the trip elevation dialog's shortcut
 * switch turns GPS track recording on (target: the dialog); the switch is then disabled, since
 * recording only helps trips recorded from now on. 4: the recording dialog's CPU monitor switch
 * shows or hides the floating CPU monitor (target: the dialog). The other kinds belong to the
 * classes that post them.
 */
public final class a implements CompoundButton.OnCheckedChangeListener {
    public final Object target;
    public final int kind;

    public a(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (kind) {
            case 5: {
                if (!checked) return;
                FragmentActivity activity = ((TripElevationDialogFragment) target).getActivity();
                if (!(activity instanceof NaviActivity)) return;
                NaviActivity navi = (NaviActivity) activity;
                navi.state.setRecordGpsTrack(true);
                navi.applyPendingSettings();
                button.setEnabled(false);
                return;
            }
            case 4: {
                // The recording dialog's CPU monitor switch, as the system dialog's (SystemPreferenceConsumer 1).
                ModernRecordingSettingsDialogFragment dialog = (ModernRecordingSettingsDialogFragment) target;
                if (dialog.updatingCpuSwitch) return;
                PreferenceManager.getDefaultSharedPreferences(button.getContext()).edit().putBoolean("visible_cpu_monitor", checked).apply();
                dialog.activity.changeSettingBool(10, 1, checked);
                return;
            }
            default:
                return;
        }
    }
}
