/*
 * Dispatches one of many system settings actions for the system settings fragment, chosen by the
 * kind given at construction, so one class serves as the runnable behind many buttons and dialogs.
 * Some kinds act directly. Others open a picker or a confirmation dialog whose confirm step runs
 * another instance of this task, as kinds 7 and 12 do with 17 and 16. Several pairs of kinds lead
 * to the same action: 0 and 1, 2 and 8, 3 and 9.
 */
package com.elreto.diplus.ui.modern.setting;

import android.app.DatePickerDialog;

import app.util.SystemUtil;
import com.elreto.diplus.R;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.setting.BuiltinMapSwitchDialog;
import app.externalaudio.TaskDispatcher;

import java.text.DateFormat;
import java.util.Calendar;

public final class SystemSettingsTask
        implements Runnable {

    public final ModernSystemSettingsDialogFragment fragment;
    public final int kind;

    public SystemSettingsTask(
            ModernSystemSettingsDialogFragment modernSystemSettingsDialogFragment,
            int kind) {
        this.kind = kind;
        this.fragment
                = modernSystemSettingsDialogFragment;
    }

    @Override
    public void run() {
        int kind = this.kind;
        ModernSystemSettingsDialogFragment fragment = this.fragment;
        switch (kind) {
        // Kinds 0 and 1 both switch the fragment to the ADB scope.
        case 0:
            fragment.setScope(ModernSystemSettingsDialogFragment.Scope.ADB);
            return;
        case 1:
            fragment.setScope( ModernSystemSettingsDialogFragment.Scope.ADB);
            return;
        case 2:
            // Runs TaskDispatcher kind 15 through SafeRunner.runQuietly.
            SafeRunner.runQuietly(new TaskDispatcher(fragment, 15));
            return;
        case 3:
            ModernSystemSettingsDialogFragment.openRapidMode(fragment);
            return;
        case 4: {
            // The picker starts on the stored cleanup cutoff when it is non-negative, and on the
            // current date otherwise.
            Calendar
            calendar
                    = Calendar.getInstance();
            long cutoff
                    = fragment.gpsCleanupCutoffMillis;
            if (cutoff >= 0L) {
                calendar.setTimeInMillis(cutoff);
            }
            // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH; MONTH is zero-based, as
            // DatePickerDialog expects.
            DatePickerDialog
            dialog
                    = new DatePickerDialog(
                    fragment.requireContext(),
                    new SystemDateSetListener(
                            fragment),
                    calendar.get(1),
                    calendar.get(2),
                    calendar.get(5));
            dialog
                    .setTitle(
                            R.string
                                    .modern_system_gps_cleanup_date);
            // With the max date set to the current time, future dates cannot be picked.
            dialog
                    .getDatePicker()
                    .setMaxDate(
                            System.currentTimeMillis());
            dialog.show();
            return;
        }
        case 5: {
            long cutoff
                    = fragment.gpsCleanupCutoffMillis;
            // Without a non-negative cutoff nothing is shown. Otherwise the date is formatted in
            // DateFormat.MEDIUM (style 2) for the confirmation text, and the confirm action
            // receives the cutoff read here.
            if (cutoff >= 0L) {
                fragment
                        .showConfirmDialog(
                                fragment
                                        .getString(
                                                R.string
                                                        .modern_system_gps_cleanup_confirm,
                                                DateFormat
                                                        .getDateInstance(
                                                                2)
                                                        .format(fragment
                                                                .gpsCleanupCutoffMillis)),
                                new androidx.media3.exoplayer.audio.d_2(
                                        fragment,
                                        cutoff, 6));
            }
            return;
        }
        case 6:
            ModernSystemSettingsDialogFragment.copyAvmToClipboard(fragment);
            return;
        case 7: {
            // Confirming runs kind 17.
            SystemSettingsTask
            task
                    = new SystemSettingsTask(fragment,
                    17);
            fragment
                    .showConfirmDialog(
                            fragment
                                    .getString(
                                            R.string
                                                    .modern_system_confirm_recalculate),
                            task);
            return;
        }
        case 8:
            SafeRunner.runQuietly(new TaskDispatcher(fragment, 15));
            return;
        case 9:
            ModernSystemSettingsDialogFragment.openRapidMode(fragment);
            return;
        case 10:
            // Rebuilds only while the fragment still has its binding, unlike the default kind,
            // which rebuilds unconditionally.
            if (fragment.binding
                    != null) {
                fragment.rebuildContent();
            }
            return;
        case 11:
            // The tag check keeps a second copy of the dialog from being stacked when the action
            // fires twice.
            if (fragment
                    .getChildFragmentManager()
                    .findFragmentByTag(
                            "builtin_map_switch")
                    == null) {
                new BuiltinMapSwitchDialog()
                        .show(
                                fragment
                                        .getChildFragmentManager(),
                                "builtin_map_switch");
            }
            return;
        case 12: {
            // Confirming runs kind 16.
            SystemSettingsTask
            task
                    = new SystemSettingsTask(
                    fragment, 16);
            fragment
                    .showConfirmDialog(
                            fragment
                                    .getString(
                                            R.string
                                                    .modern_system_confirm_disable_xiaodi),
                            task);
            return;
        }
        case 13:
            // Kinds 13, 16 and 17 each pass a different fixed string to the activity's lookup.
            fragment.activity
                    .lookup(
                            "迪加恢复小迪");
            return;
        case 14:
            // The result comes back through SystemSettingsCallback kind 5.
            SystemUtil.checkAccessAsync(
                    fragment.activity,
                    new SystemSettingsCallback(
                            fragment, 5));

            return;
        case 15:
            // When the checker reports the fixed package as installed, ADB settings are opened.
            // When the check yields false, with false as the fallback value, or opening throws,
            // notifyStatus is called with true instead.
            if ((boolean) SafeRunner.callOrDefault(
                    new AppInstalledChecker(fragment,
                            "com.byd.byddevelopmenttools",
                            1), false)
            ) {
                try {
                    SystemUtil.openAdbSettings(
                            fragment.requireContext());
                    return;
                } catch (Throwable ignored) {
                }
            }
            SystemUtil.notifyStatus(
                    fragment.requireContext(), true);
            return;
        case 16:
            fragment.activity
                    .lookup(
                            "迪加禁用小迪");
            return;
        case 17:
            fragment.activity
                    .lookup(
                            "迪加重算充电记录");
            return;
        default:
            // Any kind above 17, or a negative one, rebuilds the content without checking the
            // binding.
            fragment.rebuildContent();
            return;


        }
    }

}
