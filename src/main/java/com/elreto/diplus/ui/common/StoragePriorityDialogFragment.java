/*
 * Builds the order to edit from the saved "order" after a recreation, or else from the "value"
 * argument, parsed by StoragePriorityPreference.parse, then appends any volume kind the order
 * lacks. Each path is paired with a label in priorityList, copied into the adapter, and an
 * ItemTouchHelper on the list handles the dragging. onSaveInstanceState writes the paths of
 * priorityList back as a comma-separated string, so a recreated dialog keeps the user's unsaved
 * order.
 */
package com.elreto.diplus.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elreto.diplus.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;

import app.handlers.StoragePriorityTouchCallback;
import app.theme.ModernStyles;
import app.util.DialogClickListener;

/**
 * Reorders the storage volumes that recordings try. The arguments are "key" (the preference, or
 * the setting, being edited), "value" (the current order) and optionally "resultKey": OK
 * (DialogClickListener 1) sends the new order as that fragment result, or else to the preference
 * of the target fragment.
 */
public final class StoragePriorityDialogFragment extends DialogFragment {

    /**
     * Holds the "key" argument; it is null when the arguments carry none.
     */
    public String requestKey;
    /** (path, label) pairs in the order being edited; the adapter shows the same order. */
    public final ArrayList<Pair<String, String>> priorityList = new ArrayList<>();
    public StoragePriorityAdapter priorityAdapter;
    public ItemTouchHelper touchHelper;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        // Without arguments, value is null and parse gives an empty list, so all three volumes are
        // then appended in the order SD card, USB, internal.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        requestKey = arguments.getString("key");
        // The saved order wins over the argument, so a rotation does not undo the reordering done
        // so far.
        String value = savedInstanceState != null ? savedInstanceState.getString("order") : arguments.getString("value");
        ArrayList<String> paths = StoragePriorityPreference.parse(value);
        // Volumes missing from the stored order are added at its end, so every volume can be placed.
        for (String path : new String[]{"/storage/sdcard", "/storage/usbotg", StoragePaths.internalPath}) {
            boolean listed = false;
            for (String item : paths) {
                // A candidate's kind is tested SD first, then USB, else internal, and any stored
                // path of that kind counts as listed, so a volume stored under another spelling of
                // its path is not added a second time.
                listed |= StoragePaths.isSdCard(path) ? StoragePaths.isSdCard(item)
                        : StoragePaths.isUsb(path) ? StoragePaths.isUsb(item) : StoragePaths.isInternal(item);
            }
            if (!listed) {
                paths.add(path);
            }
        }
        // Clearing stops rows from doubling when onCreateDialog runs again on the same instance.
        priorityList.clear();
        for (String path : paths) {
            priorityList.add(new Pair<>(path, labelOf(context, path)));
        }
        priorityAdapter = new StoragePriorityAdapter(new StoragePriorityListener(this));
        // setItems copies, so the adapter's items and priorityList are two lists; a reorder must
        // change both, or the saved order and the shown order drift apart.
        priorityAdapter.setItems(priorityList);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(priorityAdapter);
        // The helper is kept in a field, set before the dialog is shown, so it exists by the time
        // a row is first touched.
        touchHelper = new ItemTouchHelper(new StoragePriorityTouchCallback(this));
        touchHelper.attachToRecyclerView(list);
        // Without a "title" argument the dialog falls back to the recording priority string.
        CharSequence title = arguments.getCharSequence("title");
        return new MaterialAlertDialogBuilder(context, ModernStyles.themeOverlayRes(context))
                .setTitle(title != null ? title : getString(R.string.modern_recording_priority))
                .setView(list)
                .setPositiveButton(android.R.string.ok, new DialogClickListener(this, 1))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        StringBuilder order = new StringBuilder();
        // Only paths are saved, because labelOf rebuilds the labels; e.g. [SD card, USB] gives
        // "/storage/sdcard,/storage/usbotg", which parse splits back.
        for (Pair<String, String> item : priorityList) {
            if (order.length() > 0) {
                order.append(',');
            }
            order.append(item.first);
        }
        outState.putString("order", order.toString());
    }

    /**
     * The tests run SD card, USB, internal; any other path is labelled by its last segment, e.g.
     * "/mnt/media_rw/disk" gives "disk".
     */
    public static String labelOf(Context context, String path) {
        if (StoragePaths.isSdCard(path)) {
            return context.getString(R.string.storage_name_sd);
        }
        if (StoragePaths.isUsb(path)) {
            return context.getString(R.string.storage_name_usb);
        }
        if (StoragePaths.isInternal(path)) {
            return context.getString(R.string.storage_name_internal);
        }
        return new File(path).getName();
    }
}
