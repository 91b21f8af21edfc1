/*
 * Consumes key-value pairs to fill a target collection. Kind 0 turns each key into a custom
 * boot-action catalog entry appended to a list, passing the key in two of its fields; any other
 * kind parses each key as a key-down spec and records, for each key code not already used by a
 * control slot, whether single presses or double taps occur.
 */
package com.elreto.diplus.ui.modern.setting;

import android.util.ArrayMap;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.elreto.diplus.R;

import java.util.ArrayList;
import java.util.function.BiConsumer;

import app.util.KeyMap;

public final class SettingsBiConsumer implements BiConsumer {
    // Selects which action this instance performs.
    public final int kind;
    public final DialogFragment fragment;
    public final Object target;

    @Override
    public final void accept(Object key, Object value) {
        int kind = this.kind;
        Object target = this.target;
        DialogFragment dialogFragment = this.fragment;
        switch (kind) {
            case 0:
                {
                    Fragment fragment = (ModernAutomationSettingsDialogFragment) dialogFragment;
                    ArrayList list = (ArrayList) target;
                    // The pair's value is ignored in both branches; only the key is used.
                    String name = (String) key;
                    list.add(new BootActionCatalog.Entry(fragment.getString(R.string.modern_automation_boot_custom_category),
                            "custom_xiaodi", name, fragment.getString(R.string.modern_automation_boot_custom_desc), name));
                    return;
                }
            default:
                {
                    ArrayMap map = (ArrayMap) target;
                    // String.valueOf turns a null key into "null"; keys that parseKeyDown rejects
                    // with null are skipped.
                    KeyMap.KeyDownSpec spec = KeyMap.parseKeyDown(String.valueOf(key));
                    if (spec != null) {
                        int keyCode = spec.keyCode;
                        ModernKeyControlsDialogFragment.ControlSlot[] slots = ModernKeyControlsDialogFragment.KEYS;
                        boolean assigned = false;
                        // Skip keys already bound to one of the control slots.
                        for (int i = 0; i < 11; i++) {
                            ModernKeyControlsDialogFragment.ControlSlot slot = slots[i];
                            if (slot.singleCode == keyCode || slot.doubleCode == keyCode || slot.longCode == keyCode) {
                                assigned = true;
                                break;
                            }
                        }
                        if (assigned) {
                            return;
                        }
                        // Entries are keyed by key code, each with a two-element array where index
                        // 0 marks a single press and index 1 a double tap; example: specs for code
                        // 24 single and code 24 double leave {24: [true, true]}.
                        boolean[] taps = (boolean[]) map.get(spec.keyCode);
                        if (taps == null) {
                            taps = new boolean[2];
                            map.put(spec.keyCode, taps);
                        }
                        taps[spec.doubleTap ? 1 : 0] = true;
                        return;
                    }
                    return;
                }
        }
    }

    public SettingsBiConsumer(DialogFragment fragment, Object target, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.target = target;
    }
}
