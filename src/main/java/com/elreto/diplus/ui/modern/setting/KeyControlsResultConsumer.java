/*
 * Collects the section of each chosen command into a shared list and refreshes the summary text
 * after every pick. flags[0] is a shared one-element marker. With resetFirst, the first pick
 * clears the list, and later picks append because the marker is then true. Example: resetFirst
 * true, old list [X], picks A then B gives [A.section, B.section].
 */
package com.elreto.diplus.ui.modern.setting;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.Consumer;

/** 将选中命令的分组加入列表并刷新摘要文本。 */
public final class KeyControlsResultConsumer implements Consumer {
    public final ModernKeyControlsDialogFragment fragment;
    public final boolean resetFirst;
    public final boolean[] flags;
    public final ArrayList items;
    public final TextView textView;

    public KeyControlsResultConsumer(ModernKeyControlsDialogFragment fragment, boolean resetFirst,
                              boolean[] flags, ArrayList items, TextView textView) {
        this.fragment = fragment;
        this.resetFirst = resetFirst;
        this.flags = flags;
        this.items = items;
        this.textView = textView;
    }

    @Override
    public final void accept(Object value) {
        CommandAdapter.CommandItem item = (CommandAdapter.CommandItem) value;
        ModernKeyControlsDialogFragment.ControlSlot[] keys = ModernKeyControlsDialogFragment.KEYS;
        // The clear happens once per flags array; without resetFirst, picks are appended to
        // whatever the list already holds.
        if (resetFirst && !flags[0]) {
            items.clear();
        }
        // Duplicates are not filtered, so picking the same command twice adds its section twice.
        items.add(item.section);
        flags[0] = true;
        fragment.updateSummary(textView, items, null);
    }
}
