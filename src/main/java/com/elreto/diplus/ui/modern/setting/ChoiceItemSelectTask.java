package com.elreto.diplus.ui.modern.setting;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import app.theme.ModernStyles;

public final class ChoiceItemSelectTask implements Runnable {
    // 0 for the automation settings dialog, otherwise the key controls dialog.
    public final int type;

    public final DialogFragment fragment;
    public final String[] selection;
    public final ArrayList values;
    public final int index;
    public final ArrayList tabs;
    public final Runnable onSelected;

    @Override // java.lang.Runnable
    public final void run() {
        int type = this.type;
        Runnable runnable = this.onSelected;
        ArrayList tabs = this.tabs;
        String[] selection = this.selection;
        int index = this.index;
        ArrayList values = this.values;
        DialogFragment dialogFragment = this.fragment;
        switch (type) {
            case 0:
                ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment = (ModernAutomationSettingsDialogFragment) dialogFragment;
                modernAutomationSettingsDialogFragment.getClass();
                selection[0] = (String) values.get(index);
                for (int i = 0; i < tabs.size(); i++) {
                    ModernStyles.styleTextTab((TextView) tabs.get(i), modernAutomationSettingsDialogFragment.accentColor, i == index);
                }
                runnable.run();
                return;
            default:
                ModernKeyControlsDialogFragment modernKeyControlsDialogFragment = (ModernKeyControlsDialogFragment) dialogFragment;
                ModernKeyControlsDialogFragment.ControlSlot[] controlSlots = ModernKeyControlsDialogFragment.KEYS;
                modernKeyControlsDialogFragment.getClass();
                selection[0] = (String) values.get(index);
                for (int i = 0; i < tabs.size(); i++) {
                    ModernStyles.styleTextTab((TextView) tabs.get(i), modernKeyControlsDialogFragment.accentColor, i == index);
                }
                runnable.run();
                return;
        }
    }

    public ChoiceItemSelectTask(DialogFragment dialogFragment, String[] selection, ArrayList values, int index, ArrayList tabs, Runnable runnable, int type) {
        this.type = type;
        this.fragment = dialogFragment;
        this.selection = selection;
        this.values = values;
        this.index = index;
        this.tabs = tabs;
        this.onSelected = runnable;
    }
}
