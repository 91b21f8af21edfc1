/*
 * Routes clicks from three unrelated dialogs through one listener, choosing the behaviour by kind
 * and casting data and extra to match. Kind 0 copies each storage entry's keep-free and max-folder
 * sizes into the DVR settings by volume type. It then applies the pending settings on the activity
 * and reloads the quota preference that opened the dialog. Kind 1 records the chosen background
 * scope and opens a follow-up dialog for it. Every other kind applies the picked font to a theme
 * component, with an undo step and a save.
 */
package app.handlers;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.service.ChangeSettingItem;
import com.elreto.diplus.ui.common.StorageQuotaDialogFragment;
import com.elreto.diplus.ui.common.StorageQuotaPreference;
import com.elreto.diplus.ui.modern.setting.ItemRemoveClickListener;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;
import com.elreto.diplus.ui.theme.KzbEditorModel;

import java.util.ArrayList;
import java.util.List;

import app.dvr.config.DeviceSettings;
import app.dvr.config.DvrSettings;
import app.theme.editor.EditorDialogClickListener;
import app.util.AppUtils;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Object data;
    public final Object extra;
    /**
     * Selects the branch in onClick: 0 for storage quotas, 1 for background scope, any other value
     * for the font picker.
     */
    public final int kind;
    public final DialogFragment dialog;

    public DialogClickListener(DialogFragment dialog, Object data, Object extra, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0 -> {
                StorageQuotaDialogFragment volumesDialog = (StorageQuotaDialogFragment) this.dialog;
                app.dvr.config.DeviceSettings settings = (DvrSettings) this.data;
                NaviActivity activity = (NaviActivity) this.extra;

                for (StorageQuotaDialogFragment.StorageEntry entry : volumesDialog.entries) {
                    // Entries are matched against the app, SD card and USB paths in that order; an
                    // entry matching none of them changes nothing.
                    if (AppUtils.isAppPath(entry.path)) {
                        settings.setSentryKeepGb(entry.keepGb);
                        double maxGb = entry.maxGb;
                        // A change item is recorded and dirty is set only when the maximum really
                        // differs, so confirming unchanged values leaves the settings untouched.
                        if (settings.sentryMaxFolderGb != maxGb) {
                            settings.sentryMaxFolderGb = maxGb;
                            settings.dirty = true;
                            ArrayList<ChangeSettingItem> change_items = settings.changeListeners;
                            if (change_items != null) {
                                change_items.add(new ChangeSettingItem(96, settings.sentryMaxFolderGb));
                            }
                        }
                    } else if (AppUtils.isSdcardPath(entry.path)) {
                        settings.setCdrKeepGb(entry.keepGb);
                        double maxGb = entry.maxGb;
                        if (settings.cdrMaxFolderGb != maxGb) {
                            settings.cdrMaxFolderGb = maxGb;
                            settings.dirty = true;
                            ArrayList<ChangeSettingItem> change_items = settings.changeListeners;
                            if (change_items != null) {
                                change_items.add(new ChangeSettingItem(97, settings.cdrMaxFolderGb));
                            }
                        }
                    } else if (AppUtils.isUsbPath(entry.path)) {
                        // USB values go through setters, like the keep-free sizes above, instead
                        // of the inline compare-and-record used for the max folder sizes.
                        settings.setUsbKeepGb(entry.keepGb);
                        settings.setUsbMaxFolderGb(entry.maxGb);
                    }
                }

                // Runs once after the loop, so all volumes' edits are applied together.
                activity.applyPendingSettings();

                // The owning preference is found by the dialog's "key" argument and reloaded so it
                // shows the new quotas; if the target is not a preference screen or the key names
                // another preference type, nothing is refreshed.
                Fragment targetFragment = volumesDialog.getTargetFragment();
                if (targetFragment instanceof PreferenceFragmentCompat) {
                    Preference preference = ((PreferenceFragmentCompat) targetFragment).findPreference(volumesDialog.getArguments().getString("key"));
                    if (preference instanceof StorageQuotaPreference) {
                        ((StorageQuotaPreference) preference).loadStorageQuota();
                    }
                }
            }
            case 1 -> {
                KzbEditorDialogFragment editorDialog = (KzbEditorDialogFragment) this.dialog;
                int[] scopes = (int[]) this.data;
                int[] titles = (int[]) this.extra;
                // which indexes both parallel arrays, so scopes and titles must list the choices
                // in the same order; picking the first row uses scopes[0] and titles[0].
                int scope = scopes[which];
                editorDialog.backgroundScope = scope;
                // Scope 0 offers removing the background, while any other scope offers inheriting
                // it; the dialog is kept on the fragment as activeDialog.
                editorDialog.activeDialog = new MaterialAlertDialogBuilder(editorDialog.requireContext()).setTitle(titles[which])
                        .setMessage(R.string.theme_background_note)
                        .setPositiveButton(R.string.theme_background_choose, new EditorDialogClickListener(editorDialog, 6))
                        .setNeutralButton(scope == 0 ? R.string.theme_background_remove
                                : R.string.theme_background_inherit, new ItemRemoveClickListener(editorDialog, scope, 1))
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
            default -> {
                KzbEditorDialogFragment fntPanelDialog = (KzbEditorDialogFragment) this.dialog;
                DiPlusTheme.ThemeComponent fntComp = (DiPlusTheme.ThemeComponent) this.data;
                List<String> fntItems = (List<String>) this.extra;
                KzbEditorModel editorModel = fntPanelDialog.model;
                String fntName = fntItems.get(which);
                // The font is changed only while the editor is idle, a document is loaded, the
                // component exists and has edited text, and the new name differs, so re-picking
                // the current font adds no undo step.
                if (!editorModel.busy && editorModel.document != null && fntComp != null && fntComp.textEdited && !fntName.equals(fntComp.font)) {
                    // The undo snapshot is taken before the mutation so that undo restores the
                    // previous font.
                    editorModel.recordUndo();
                    fntComp.font = fntName;
                    editorModel.document.commitChanges(fntComp);
                    editorModel.document.saveCount++;
                    editorModel.save();
                }
            }
        }
    }
}
