/*
 * Builds and shows a Material single-choice dialog for one of three settings dialogs, chosen by
 * action, using the title, items, preselected index and IntConsumer captured at construction. The
 * fragment is cast to the type that action expects, so a mismatched pair throws ClassCastException
 * when the task runs. The branches differ only in fragment type, theme overlay, negative button
 * label and the number passed with the fragment and listener to the item click handler. Each
 * negative button has no listener, so it only closes the dialog.
 */
package com.elreto.diplus.ui.modern.setting;

import androidx.fragment.app.DialogFragment;

import app.theme.ModernStyles;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elreto.diplus.R;

import java.util.function.IntConsumer;

/**
 * 单选对话框的显示 Runnable。
 */
public final class ModernSingleChoiceDialogTask implements Runnable {
    public final DialogFragment fragment;
    public final int action;
    public final int titleRes;
    public final String[] items;
    public final int checkedIndex;
    public final IntConsumer listener;

    /**
     * action 0=自动化设置, 1=录制设置, 其他=系统设置
     */
    public ModernSingleChoiceDialogTask(DialogFragment fragment, int titleRes, String[] items, int checkedIndex, IntConsumer listener, int action) {
        this.action = action;
        this.fragment = fragment;
        this.titleRes = titleRes;
        this.items = items;
        this.checkedIndex = checkedIndex;
        this.listener = listener;

    }
    @Override
    public void run() {
        switch (action) {
            case 0: {
                ModernAutomationSettingsDialogFragment fragment = (ModernAutomationSettingsDialogFragment) this.fragment;
                // requireContext throws IllegalStateException when the fragment is not attached,
                // so this task must run only while the fragment is attached.
                new MaterialAlertDialogBuilder(fragment.requireContext(),
                        ModernStyles.themeOverlayRes(fragment.requireContext()))
                        .setTitle(titleRes)
                        .setSingleChoiceItems(items, checkedIndex, new androidx.media3.ui.o_2(6, fragment, listener))
                        .setNegativeButton(R.string.modern_automation_cancel,null)
                        .show();
                break;
            }
            case 1: {
                ModernRecordingSettingsDialogFragment fragment = (ModernRecordingSettingsDialogFragment) this.fragment;
                // Unlike the other two branches, the recording dialog uses a fixed theme overlay
                // instead of ModernStyles.themeOverlayRes, and the platform cancel string instead
                // of an app string.
                new MaterialAlertDialogBuilder(fragment.requireContext(),
                        com.elreto.diplus.R.style.ThemeOverlay_DiPlus_ModernSettingsDialog)
                        .setTitle(titleRes)
                        .setSingleChoiceItems(items, checkedIndex, new androidx.media3.ui.o_2(9, fragment, listener))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;
            }
            default: {
                ModernSystemSettingsDialogFragment fragment = (ModernSystemSettingsDialogFragment) this.fragment;
                new MaterialAlertDialogBuilder(fragment.requireContext(),
                        ModernStyles.themeOverlayRes(fragment.requireContext()))
                        .setTitle(titleRes)
                        .setSingleChoiceItems(items, checkedIndex, new androidx.media3.ui.o_2(10, fragment, listener))
                        .setNegativeButton(R.string.modern_system_cancel, null)
                        .show();
                break;
            }
        }

    }
}
