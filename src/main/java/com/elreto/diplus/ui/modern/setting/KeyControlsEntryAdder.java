/*
 * Appends one entry per key and value it receives to a list shared with its creator, so entries
 * keep the order of the calls. Index 0 builds key control slots, and any other index builds custom
 * command items.
 */
package com.elreto.diplus.ui.modern.setting;

import com.elreto.diplus.R;
import com.elreto.diplus.cmd.ConditionCmd;

import java.util.ArrayList;
import java.util.function.BiConsumer;

public final class KeyControlsEntryAdder implements BiConsumer {
        public final int index;
        public final ModernKeyControlsDialogFragment fragment;
        public final ArrayList list;

        public KeyControlsEntryAdder(ModernKeyControlsDialogFragment modernKeyControlsDialogFragment, ArrayList arrayList, int index) {
            this.index = index;
            this.fragment = modernKeyControlsDialogFragment;
            this.list = arrayList;
        }

        @Override // java.util.function.BiConsumer
        public final void accept(Object key, Object value) {
            switch (this.index) {
                case 0:
                    Integer num = (Integer) key;
                    boolean[] flags = (boolean[]) value;
                    // The value array must hold at least two flags, and each flag decides whether
                    // the key code or 0 fills that field. For example, key 25 with flags true and
                    // false gives a slot with 25 and 0, labelled with the key number.
                    this.list.add(new ModernKeyControlsDialogFragment.ControlSlot(this.fragment.getString(R.string.modern_key_unknown, num), flags[0] ? num.intValue() : 0, flags[1] ? num.intValue() : 0));
                    return;
                default:
                    String str = (String) key;
                    ConditionCmd conditionCmd = (ConditionCmd) value;
                    // The string key fills both the third and the fifth constructor argument.
                    this.list.add(new CommandAdapter.CommandItem(this.fragment.getString(R.string.modern_key_custom_xiaodi), "custom_xiaodi", str, this.fragment.getString(R.string.modern_key_custom_xiaodi_desc), str));
                    return;
            }
        }
    }
