/*
 * One DialogInterface click listener type serves many dialogs. kind picks the behaviour, and
 * callback holds the object that behaviour acts on, cast to the expected type inside each case.
 * The cases start an APK download, return a storage priority order, save an ADB connection mode,
 * run or confirm a system settings action, start a map switch, start a background thread, set a
 * flag, or delete selected videos. The kind and callback passed to the constructor must match,
 * because a mismatch only surfaces as a ClassCastException when the button is clicked.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.update.ApkUpdater;

import com.elreto.diplus.R;
import com.elreto.diplus.common.AdbConnectionMode;
import com.elreto.diplus.databinding.DialogBuiltinMapSwitchBinding;
import com.elreto.diplus.ui.common.StoragePriorityDialogFragment;
import com.elreto.diplus.ui.common.StoragePriorityPreference;
import com.elreto.diplus.ui.modern.setting.ModernAdbSetupDialogFragment;
import com.elreto.diplus.ui.modern.setting.ModernSystemSettingsDialogFragment;
import com.elreto.diplus.ui.modern.setting.SystemSettingsRunnable;
import com.elreto.diplus.ui.setting.BuiltinMapSwitchDialog;
import com.elreto.diplus.ui.setting.DisableCddRunnable;
import com.elreto.diplus.ui.setting.InitFragment;
import com.elreto.diplus.ui.setting.MapSwitchTask;
import com.elreto.diplus.ui.video.PlayerFragment;

import java.util.ArrayList;

import video.listeners.ItemRemoveTask;

/**
 * 对话框点击监听器。
 * 用于处理对话框中的点击事件。
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the case in onClick. Values 0 to 6 are explicit, and any other value is treated as
     * the video folder delete action.
     */
    public final int kind;
    /**
     * Untyped target whose class must suit kind: a Context, a fragment, a dialog, a boolean[] or a
     * video adapter.
     */
    public final Object callback;

    public DialogClickListener(Object callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // The Context goes to ApkUpdater with a null second argument, and the download
                // starts as soon as the button is clicked.
                new ApkUpdater((Context) callback, null).download("http://update.example:852/Update/Apk/diplus/adb.apk");
                break;

            case 1:
                final var fragment = (StoragePriorityDialogFragment) callback;
                // Nothing is returned unless the fragment has a request key. With a key, the
                // entries' first values are joined with commas: keys a, b, c give "a,b,c", and an
                // empty list gives an empty string.
                if (fragment.requestKey != null) {
                    var keyList = new ArrayList<String>();
                    for (var item : fragment.priorityList)
                        keyList.add(item.first);

                    String keyOrder = "";
                    if (!keyList.isEmpty()) {
                        var builder = new StringBuilder();
                        for (int i = 0; i < keyList.size(); i++) {
                            if (i > 0) builder.append(",");
                            builder.append(keyList.get(i));
                        }
                        keyOrder = builder.toString();
                    }

                    String fragmentResultKey = null;
                    if (fragment.getArguments() != null) {
                        fragmentResultKey = fragment.getArguments().getString("resultKey");
                    }

                    // The result goes through the Fragment Result API when a resultKey argument
                    // exists. Otherwise it goes straight to the matching StoragePriorityPreference
                    // on the target fragment, where the value is stored before listeners are
                    // called and the listener's return value is ignored.
                    if (fragmentResultKey != null) {
                        var resultBundle = new Bundle(1);
                        resultBundle.putString("value", keyOrder);
                        fragment.getParentFragmentManager().setFragmentResult(fragmentResultKey, resultBundle);
                    } else {
                        Fragment target = fragment.getTargetFragment();
                        if (target instanceof PreferenceFragmentCompat) {
                            Preference pref = ((PreferenceFragmentCompat) target).findPreference(fragment.requestKey);
                            if (pref instanceof StoragePriorityPreference) {
                                var spp = (StoragePriorityPreference) pref;
                                spp.setValue(keyOrder);
                                spp.callChangeListener(keyOrder);
                            }
                        }
                    }
                }
                break;

            case 2:
                ModernAdbSetupDialogFragment adbFrag = (ModernAdbSetupDialogFragment) callback;
                // The clicked item index maps straight to a connection mode, so the dialog's item
                // order must match AdbConnectionMode.fromIndex. The app cache is reloaded before
                // the fragment refreshes, so the refresh sees the new mode.
                AdbConnectionMode.fromIndex(which).save(adbFrag.requireContext());
                AppUtils.appCache.reload();
                dialog.dismiss();
                adbFrag.refresh();
                break;

            case 3:
                final var sysSettingsFragment = (ModernSystemSettingsDialogFragment) callback;
                // The choice dialog closes first. Item 2 needs a second confirmation before the
                // same runnable runs, and every other item runs it at once.
                dialog.dismiss();
                var action2 = new SystemSettingsRunnable(sysSettingsFragment, which, 2);
                if (which == 2) {
                    sysSettingsFragment.showConfirmDialog(sysSettingsFragment.getString(R.string.modern_system_confirm_debug_mode_2), action2);
                } else {
                    action2.run();
                }
                break;

            case 4:
                final var switchDialog = (BuiltinMapSwitchDialog) callback;
                DialogBuiltinMapSwitchBinding binding = switchDialog.binding;
                // A null binding means the dialog's view is gone, so the click is ignored.
                // Otherwise the view generation at click time is captured and passed to
                // MapSwitchTask along with the dialog.
                if (binding != null) {
                    switchDialog.pendingStart = true;
                    binding.text.setText(R.string.map_switch_working);
                    final int generation = switchDialog.viewGeneration;
                    switchDialog.executor.execute(new MapSwitchTask(switchDialog, generation, 1));
                }
                break;

            case 5:
                InitFragment fragment1 = (InitFragment) callback;
                // The task runs on a new plain thread, off the UI thread.
                new Thread(new DisableCddRunnable(fragment1, 0)).start();
                break;

            case 6:
                ((boolean[]) callback)[0] = true;
                break;

            default:
                var adapter = (PlayerFragment.VideoFolderAdapter) callback;
                var selected = adapter.selectedPaths;
                // Nothing happens when no path is selected. Otherwise a removal task is posted to
                // the activity's background thread for each selected video, the same items are
                // dropped from the in-memory list, and the selection mode is left before the list
                // is redrawn.
                if (!selected.isEmpty()) {
                    for (var item : adapter.videos) {
                        if (selected.contains(item.file.getPath()))
                            adapter.outer.activity.backgroundThread.post2(new ItemRemoveTask(adapter, item, 0));
                    }
                    var list = adapter.videos;
                    if (list != null)
                        list.removeIf((item) -> selected.contains(item.file.getPath()));
                    selected.clear();
                    adapter.selectionMode = false;
                    adapter.updateSelectionBar();
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
