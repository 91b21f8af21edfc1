/*
 * Filters the command list in two stages and submits the result to the adapter. An item passes the
 * first stage when the group in query[0] is blank or equals the item's key. It passes the second
 * when the trimmed, lower-cased input text is blank or is contained in the item's searchText.
 * query is read as a one-element holder on each run, so a group stored there after construction is
 * used. The order of items in source is kept.
 */
package com.elreto.diplus.ui.modern.setting;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Locale;

/** 按选中的分组与输入框文本过滤命令列表。 */
public final class KeyControlsFilterTask implements Runnable {
    public final ModernKeyControlsDialogFragment fragment;
    public final ArrayList source;
    public final String[] query;
    public final TextInputEditText input;
    public final CommandAdapter adapter;

    public KeyControlsFilterTask(ModernKeyControlsDialogFragment fragment, ArrayList source,
                          String[] query, TextInputEditText input, CommandAdapter adapter) {
        this.fragment = fragment;
        this.source = source;
        this.query = query;
        this.input = input;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        ModernKeyControlsDialogFragment.ControlSlot[] keys = ModernKeyControlsDialogFragment.KEYS;
        fragment.getClass();
        // query[0] must be non-null, because its length is read in the loop below.
        String lower = query[0];
        CharSequence inputVal = input.getText();
        // Root locale keeps lower-casing the same on every device language; a null text is treated
        // as empty input.
        String inputStr = inputVal == null ? "" :
                inputVal.toString().trim().toLowerCase(Locale.ROOT);
        ArrayList<CommandAdapter.CommandItem> arrayList = new ArrayList<>();
        for (CommandAdapter.CommandItem commandItem : (ArrayList<CommandAdapter.CommandItem>) source) {
            // Whitespace is tested by code point, so a group made only of spaces counts as blank
            // and lets every key through.
            boolean queryBlank = true;
            int i = 0;
            while (i < lower.length()) {
                int codePointAt = Character.codePointAt(lower, i);
                if (!Character.isWhitespace(codePointAt)) {
                    queryBlank = false;
                    break;
                }
                i += Character.charCount(codePointAt);
            }
            if (queryBlank || lower.equals(commandItem.key)) {
                boolean inputBlank = true;
                for (i = 0; i < inputStr.length(); i += Character.charCount(Character.codePointAt(inputStr, i))) {
                    if (!Character.isWhitespace(Character.codePointAt(inputStr, i))) {
                        inputBlank = false;
                        break;
                    }
                }
                // searchText is compared as stored, so input "Cam" becomes "cam" and matches only
                // if searchText already holds lower-case text such as "camera".
                if (inputBlank || commandItem.searchText.contains(inputStr)) {
                    arrayList.add(commandItem);
                }
            }
        }
        // A fresh list is built and submitted on every run.
        adapter.submitList(arrayList);
    }
}
