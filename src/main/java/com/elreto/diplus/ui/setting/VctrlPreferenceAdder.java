/*
 * A BiConsumer that adds one switch preference per custom trigger command to the fragment's custom
 * group. It takes a command name and its item, as a map's forEach would supply them. Mode 0
 * expects TriggerConfItem values and any other mode expects CTriggerConfItem. Both build the same
 * key, title and summary, and differ only in the code given to the change listener.
 */
package com.elreto.diplus.ui.setting;

import androidx.preference.SwitchPreferenceCompat;

import com.elreto.diplus.cmd.CTriggerConfItem;
import com.elreto.diplus.cmd.TriggerConfItem;
import com.elreto.diplus.cmd.TriggerConfStore2;

import java.util.function.BiConsumer;

public final class VctrlPreferenceAdder implements BiConsumer {
    public final VctrlFragment fragment;
    public final int mode;

    public VctrlPreferenceAdder(VctrlFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void accept(Object name, Object command) {
        switch (this.mode) {
            case 0: {
                String commandName = (String) name;
                TriggerConfItem item = (TriggerConfItem) command;
                TriggerConfStore2 commands = VctrlFragment.customCommands;
                VctrlFragment self = this.fragment;
                // Any Throwable while building or adding the switch is swallowed, so this item is
                // skipped silently.
                try {
                    SwitchPreferenceCompat it2 = new SwitchPreferenceCompat(self.getContext());
                    // The key is vctrl_custom_ followed by the command name, so two commands with
                    // the same name would share one key.
                    it2.setKey("vctrl_custom_" + commandName);
                    it2.setTitle(commandName);
                    it2.setSummary(item.toString());
                    // The listener is built from the fragment, code 12, the item and the switch
                    // itself.
                    it2.setOnPreferenceChangeListener(new androidx.camera.core.processing.j_2(self, 12, item, it2));
                    self.customGroup.addPreference(it2);
                    // Checked last, after the listener is attached; setChecked does not call
                    // change listeners, so the initial state is not reported as a user change.
                    it2.setChecked(item.isEnable());
                } catch (Throwable ignored) {
                }

                return;
            }
            default: {
                String commandName = (String) name;
                CTriggerConfItem cItem = (CTriggerConfItem) command;
                TriggerConfStore2 commands = VctrlFragment.customCommands;
                VctrlFragment selfA = this.fragment;
                try {
                    SwitchPreferenceCompat it2 = new SwitchPreferenceCompat(selfA.getContext());
                    it2.setKey("vctrl_custom_" + commandName);
                    it2.setTitle(commandName);
                    it2.setSummary(cItem.toString());
                    // Same as mode 0, but code 11 is given to the listener.
                    it2.setOnPreferenceChangeListener(new androidx.camera.core.processing.j_2(selfA, 11, cItem, it2));
                    selfA.customGroup.addPreference(it2);
                    it2.setChecked(cItem.isEnable());
                } catch (Throwable ignored) {
                }

            }
        }
    }
}
