/*
 * Turns one key/value entry into a row of the automation dialog, with the entry kind fixed at
 * construction. Kinds 0 and 1 delegate to addSwitchRow, passing the item's JSON text as the
 * description, its enabled state, and an AutomationToggleFilter tagged with the same kind. Any
 * other kind builds a card by hand with a title block and an execute button. Rows are appended in
 * the order accept is called.
 */
package com.elreto.diplus.ui.modern.setting;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elreto.diplus.R;
import com.elreto.diplus.cmd.CTriggerConfItem;
import com.elreto.diplus.cmd.ConditionCmd;
import com.elreto.diplus.cmd.TriggerConfItem;

import app.handlers.DispatchTask;

import java.util.function.BiConsumer;

/** 构建开关/命令行条目的通用 BiConsumer（kind=0 TriggerConfItem / 1 CTriggerConfItem / 其他 ConditionCmd）。 */
public final class ToolsSettingListener implements BiConsumer {
    public final int kind;
    public final ModernAutomationSettingsDialogFragment fragment;

    public ToolsSettingListener(ModernAutomationSettingsDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object key, Object value) {
        int m = kind;
        ModernAutomationSettingsDialogFragment f = fragment;
        switch (m) {
            case 0:
                // key must be a String and value must match the kind, or these casts throw
                // ClassCastException.
                String addr = (String) key;
                TriggerConfItem val = (TriggerConfItem) value;
                f.getClass();
                // The item's current isEnable value becomes the switch's initial state.
                f.addSwitchRow(addr, ModernAutomationSettingsDialogFragment.toJson3(val), val.isEnable(),
                        new AutomationToggleFilter(f, val, 0));
                break;
            case 1:
                String addr2 = (String) key;
                CTriggerConfItem val2 = (CTriggerConfItem) value;
                f.getClass();
                f.addSwitchRow(addr2, ModernAutomationSettingsDialogFragment.toJson3(val2), val2.isEnable(),
                        new AutomationToggleFilter(f, val2, 1));
                break;
            default:
                String addr3 = (String) key;
                ConditionCmd cmd = (ConditionCmd) value;
                ViewGroup card = f.createCard();
                ViewGroup row = f.createRow();
                row.addView(
                        f.createTitleDescription(addr3, ModernAutomationSettingsDialogFragment.toJson3(cmd)),
                        new LinearLayout.LayoutParams(0, -2, 1.0f));
                row.addView(
                        f.createButtonRes(R.string.modern_automation_execute, true,
                                new DispatchTask(9, f, addr3)),
                        new LinearLayout.LayoutParams(f.dpToPx(104), f.dpToPx(44)));
                card.addView(row);
                // The card is attached to contentLayout only after its row is filled, using the
                // dialog's shared margin parameters.
                f.contentLayout.addView(card, f.marginParams());
                break;
        }
    }
}
