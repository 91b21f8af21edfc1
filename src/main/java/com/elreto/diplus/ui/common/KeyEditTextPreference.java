/*
 * Builds a fresh two-field dialog in code on each click and passes the trimmed texts to the
 * preference's change listener instead of saving them anywhere.
 */
package com.elreto.diplus.ui.common;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.elreto.diplus.R;

/**
 * A preference that asks for a name and a command together. A click opens a dialog with both
 * fields; OK hands them to the change listener as one KeyValuePair, and nothing is persisted by
 * the preference itself.
 */
public class KeyEditTextPreference extends Preference {

    /**
     * Both strings come trimmed from the dialog fields, so an empty field gives an empty string,
     * never null.
     */
    public static final class KeyValuePair {
        public final String key;
        public final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public KeyEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With persistence off, nothing reaches SharedPreferences; whoever listens for changes
        // must store the pair itself.
        setPersistent(false);
    }

    @Override
    protected void onClick() {
        Context context = getContext();
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // Sixteen density-independent units converted to pixels and rounded: at density 2 this is
        // 32 px, and the top padding is half, 16 px.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        column.setPadding(padding, padding / 2, padding, 0);
        EditText keyInput = new EditText(context);
        keyInput.setHint(R.string.key_edit_name_hint);
        keyInput.setInputType(InputType.TYPE_CLASS_TEXT);
        column.addView(keyInput);
        EditText valueInput = new EditText(context);
        valueInput.setHint(R.string.key_edit_value_hint);
        valueInput.setInputType(InputType.TYPE_CLASS_TEXT);
        column.addView(valueInput);
        // OK wraps both fields in a KeyValuePair and calls callChangeListener, ignoring its
        // boolean return; Cancel just closes the dialog without calling anything.
        new AlertDialog.Builder(context)
                .setTitle(getTitle())
                .setView(column)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        callChangeListener(new KeyValuePair(keyInput.getText().toString().trim(), valueInput.getText().toString().trim())))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
