/*
 * Click handler that saves a key binding command for one control slot and gesture, then closes the
 * dialog only when the save succeeds. flags[0] chooses between the raw text and a comma-joined
 * list of items. The flag array and the list are both shared with the caller, so changes made
 * after construction, such as the reset in ModernSettingsDialogTask kind 4, are seen at click
 * time.
 */
package com.elreto.diplus.ui.modern.setting;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Iterator;

public final class KeyControlsClickListener implements View.OnClickListener {
    public final ModernKeyControlsDialogFragment.Gesture gesture;
    public final ModernKeyControlsDialogFragment fragment;
    public final AlertDialog dialog;
    public final ModernKeyControlsDialogFragment.ControlSlot key;
    public final String text;
    public final boolean[] flags;
    public final ArrayList items;

    public KeyControlsClickListener(final AlertDialog dialog, final ModernKeyControlsDialogFragment.Gesture gesture, final ModernKeyControlsDialogFragment.ControlSlot key, final ModernKeyControlsDialogFragment fragment, final String text, final ArrayList items, final boolean[] flags) {
        this.fragment = fragment;
        this.flags = flags;
        this.items = items;
        this.text = text;
        this.key = key;
        this.gesture = gesture;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        final ModernKeyControlsDialogFragment.ControlSlot[] keys = ModernKeyControlsDialogFragment.KEYS;
        final ModernKeyControlsDialogFragment fragment = this.fragment;
        fragment.getClass();
        String command;
        if (this.flags[0]) {
            // Joins the items with commas and no spaces. ["a", "b"] gives "a,b", a single item
            // gives just that item, and an empty list gives an empty string.
            final StringBuilder sb = new StringBuilder();
            final Iterator<String> iterator = (Iterator<String>)this.items.iterator();
            if (iterator.hasNext()) {
                while (true) {
                    sb.append((CharSequence)iterator.next());
                    if (!iterator.hasNext()) {
                        break;
                    }
                    sb.append(',');
                }
            }
            command = sb.toString();
        }
        else {
            command = this.text;
        }
        // When saveKeyBinding returns false, the dialog stays open so the user can try again.
        if (fragment.saveKeyBinding(this.key, this.gesture, command)) {
            this.dialog.dismiss();
        }
    }
}
