package com.elreto.diplus.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentManager;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;

/**
 * The order in which recordings try the storage volumes, kept as a comma-separated list of paths
 * (the first that is mounted wins). It is edited in a StoragePriorityDialogFragment, which hands
 * the new order back through setValue and the change listener.
 */
public class StoragePriorityPreference extends DialogPreference {

    public String value;

    public StoragePriorityPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    public void setValue(String value) {
        this.value = value;
        setSummary(value == null ? null : TextUtils.join(" \u203a ", parse(value)));
        notifyChanged();
    }

    public String getValue() {
        return value;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    /** "a, b,,c" gives [a, b, c]: items are trimmed and empty ones dropped; null gives an empty list. */
    public static ArrayList<String> parse(String value) {
        ArrayList<String> paths = new ArrayList<>();
        if (value == null) {
            return paths;
        }
        for (String item : value.split(",")) {
            String path = item.trim();
            if (!path.isEmpty()) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * Shows the dialog that edits a storage preference of fragment: the quota dialog for a
     * StorageQuotaPreference, the order dialog for a StoragePriorityPreference. Returns false for
     * any other preference, which the fragment then shows itself.
     */
    @SuppressWarnings("deprecation")
    public static boolean showDialog(PreferenceFragmentCompat fragment, Preference preference) {
        FragmentManager manager = fragment.getParentFragmentManager();
        String tag = "storage_dialog_" + preference.getKey();
        if (manager.findFragmentByTag(tag) != null) {
            return true;
        }
        Bundle arguments = new Bundle();
        arguments.putString("key", preference.getKey());
        androidx.fragment.app.DialogFragment dialog;
        if (preference instanceof StoragePriorityPreference) {
            arguments.putString("value", ((StoragePriorityPreference) preference).getValue());
            arguments.putCharSequence("title", preference.getTitle());
            dialog = new StoragePriorityDialogFragment();
        } else if (preference instanceof StorageQuotaPreference) {
            dialog = new StorageQuotaDialogFragment();
        } else {
            return false;
        }
        dialog.setArguments(arguments);
        // The dialogs find the preference again through their target fragment.
        dialog.setTargetFragment(fragment, 0);
        dialog.show(manager, tag);
        return true;
    }
}
