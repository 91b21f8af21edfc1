package androidx.media3.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import app.update.ApkUpdater;
import app.util.UpdateFetcher;

import com.elreto.diplus.activity.FisheyeDewarpCalibrationActivity;

/**
 * App code (not part of media3): a dialog button or list choice, the kind picking the action and
 * the types of a and b. 1: the dewarp screen's import list (a: activity, b: the commands, null for
 * "from the clipboard"); 3: the update dialog's download button (a: context, b: the update); 4: the CPU monitor's stop
 * confirmation (a: controller, b: the process); 5: the command QR dialog's copy button (a: automation
 * fragment, b: the command); 6, 9, 10: the automation, recording and system settings' single
 * choice (a: fragment, b: the IntConsumer); 7: the interconnect device delete confirmation (a:
 * fragment, b: the device); 8: the recording storage format confirmation (a: fragment, b: the
 * device name); 11: the classic card format confirmation (a: fragment, b: the mount info); 13:
 * the optimize page's restore confirmation (a: fragment, b: the package); 14: the rear recording
 * confirmation (a: CDR fragment, b: the rear switch); 16: the theme editor's native region list (a:
 * editor, b: the components); 17: the theme export confirmation (a: editor, b: the fonts checkbox); 18: the font list's import button (a: editor, b: the component);
 * 19: the layer dialog's delete button (a: editor, b: the layer); 20: the preview's layer picker
 * (a: preview, b: the hit nodes). The
 * other kinds belong to the dialogs that post them and are not actions of this class.
 */
public final class o_2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object a;
    public final Object b;

    public o_2(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1: {
                FisheyeDewarpCalibrationActivity activity = (FisheyeDewarpCalibrationActivity) a;
                String[] commands = (String[]) b;
                String command = which >= 0 && which < commands.length ? commands[which] : null;
                if (command == null) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
                    CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(activity);
                    command = text == null ? "" : text.toString().trim();
                }
                activity.importCommand(command);
                return;
            }
            case 3: {
                UpdateFetcher.UpdateInfo update = (UpdateFetcher.UpdateInfo) b;
                new ApkUpdater((Context) a, null).downloadApk(update.url);
                return;
            }
            case 4: {
                // The CPU monitor's stop confirmation: the row shows "stopping" while the data
                // service stops the process in the background.
                app.cpumonitor.CpuMonitorController controller = (app.cpumonitor.CpuMonitorController) a;
                app.cpumonitor.ProcessListAdapter.ProcessKey key = (app.cpumonitor.ProcessListAdapter.ProcessKey) b;
                controller.stopPending = true;
                controller.adapter.stoppingPid = key.pid;
                controller.adapter.notifyDataSetChanged();
                controller.service.postBackground(new dispatch.ButtonClickListener(17, controller, key));
                return;
            }
            case 5: {
                // The manual command QR dialog's copy button: copies the command (a: automation
                // fragment, b: the command text).
                ((com.elreto.diplus.ui.modern.setting.ModernAutomationSettingsDialogFragment) a).copyToClipboard((String) b);
                return;
            }
            case 6: {
                // The automation settings' single choice: hands the chosen index to the setter,
                // applies it and rebuilds the page (a: fragment, b: the IntConsumer).
                com.elreto.diplus.ui.modern.setting.ModernAutomationSettingsDialogFragment fragment = (com.elreto.diplus.ui.modern.setting.ModernAutomationSettingsDialogFragment) a;
                ((java.util.function.IntConsumer) b).accept(which);
                fragment.activity.applyPendingSettings();
                dialog.dismiss();
                fragment.rebuildScopeContent();
                return;
            }
            case 7: {
                // The interconnect device delete confirmation: an empty value makes the service
                // delete the device with this uuid, then the list is read again (a: fragment, b:
                // the device).
                com.elreto.diplus.ui.modern.setting.ModernInterconnectSettingsDialogFragment fragment = (com.elreto.diplus.ui.modern.setting.ModernInterconnectSettingsDialogFragment) a;
                com.elreto.diplus.castremote.common.Device device = (com.elreto.diplus.castremote.common.Device) b;
                com.elreto.diplus.service.IMainService service = fragment.activity.service;
                boolean deleted = false;
                try {
                    if (service != null) {
                        service.setProperty(device.uuid, null);
                        deleted = true;
                    }
                } catch (Exception e) {
                    deleted = false;
                }
                if (!deleted) {
                    fragment.showToast(com.elreto.diplus.R.string.modern_interconnect_cast_service_unavailable);
                    return;
                }
                fragment.scanCastDevices();
                return;
            }
            case 8: {
                // The recording storage page's format confirmation: the page shows "detecting"
                // until the format's result comes back through onFormatFinished (a: fragment, b:
                // the device name of the mounted disk).
                com.elreto.diplus.ui.modern.setting.ModernRecordingSettingsDialogFragment fragment = (com.elreto.diplus.ui.modern.setting.ModernRecordingSettingsDialogFragment) a;
                com.elreto.diplus.activity.NaviActivity activity = fragment.activity;
                if (activity == null) {
                    return;
                }
                fragment.detectingStorage = true;
                fragment.refreshUi();
                activity.runWhenConnected(new com.elreto.diplus.ui.modern.setting.StorageFormatCallback(fragment, (String) b, activity));
                return;
            }
            case 9: {
                // The recording settings' single choice: hands the chosen index to the setter,
                // applies it and redraws the page (a: fragment, b: the IntConsumer).
                com.elreto.diplus.ui.modern.setting.ModernRecordingSettingsDialogFragment fragment = (com.elreto.diplus.ui.modern.setting.ModernRecordingSettingsDialogFragment) a;
                ((java.util.function.IntConsumer) b).accept(which);
                fragment.activity.applyPendingSettings();
                dialog.dismiss();
                fragment.refreshUi();
                return;
            }
            case 10: {
                // The system settings' single choice: hands the chosen index to the setter,
                // applies it and rebuilds the page (a: fragment, b: the IntConsumer).
                com.elreto.diplus.ui.modern.setting.ModernSystemSettingsDialogFragment fragment = (com.elreto.diplus.ui.modern.setting.ModernSystemSettingsDialogFragment) a;
                ((java.util.function.IntConsumer) b).accept(which);
                fragment.activity.applyPendingSettings();
                dialog.dismiss();
                fragment.rebuildContent();
                return;
            }
            case 11: {
                // The classic storage page's format confirmation: formats the card through the
                // service (a: fragment, b: the mount info).
                com.elreto.diplus.safe.SafeRunner.runQuietly(new com.elreto.diplus.ui.setting.SdCardFormatAction((com.elreto.diplus.ui.setting.InitFragment) a, (app.util.SystemUtil.MountInfo) b));
                return;
            }
            case 13: {
                // The optimize page's restore confirmation: reinstalls the package for the user
                // (a: fragment, b: the package name).
                com.elreto.diplus.safe.SafeRunner.runQuietly(new com.elreto.diplus.ui.setting.CommandDispatcher(0, a, b));
                return;
            }
            case 14: {
                // The rear recording confirmation while mode 2 is chosen: mode 2 cannot run with
                // rear recording, so the mode goes back to 0 and rear recording is turned on (a:
                // fragment, b: the rear switch).
                com.elreto.diplus.ui.setting.sentry.CdrSettingFragment fragment = (com.elreto.diplus.ui.setting.sentry.CdrSettingFragment) a;
                androidx.preference.TwoStatePreference rearSwitch = (androidx.preference.TwoStatePreference) b;
                com.elreto.diplus.activity.NaviActivity activity = fragment.naviActivity;
                activity.state.setPanoramaCdrMode(0);
                activity.state.setRearCdr(true);
                androidx.preference.Preference modePreference = fragment.findPreference("sentry_cdr_enable2");
                if (modePreference instanceof androidx.preference.ListPreference) {
                    ((androidx.preference.ListPreference) modePreference).setValue("0");
                }
                activity.applyPendingSettings();
                rearSwitch.setChecked(true);
                return;
            }
            case 16: {
                // The theme editor's native region list: selects the chosen component (a: editor,
                // b: the listed components).
                com.elreto.diplus.ui.theme.KzbEditorDialogFragment fragment = (com.elreto.diplus.ui.theme.KzbEditorDialogFragment) a;
                java.util.List<?> components = (java.util.List<?>) b;
                if (which >= 0 && which < components.size()) {
                    fragment.onElementClicked((com.elreto.diplus.display.theme.DiPlusTheme.ThemeComponent) components.get(which));
                }
                return;
            }
            case 17: {
                // The theme editor's export confirmation: the theme, its fonts embedded when the box
                // is ticked, is saved as a new file under vandiplus/dizb/ (a: editor, b: the fonts
                // checkbox).
                com.elreto.diplus.ui.theme.KzbEditorDialogFragment fragment = (com.elreto.diplus.ui.theme.KzbEditorDialogFragment) a;
                boolean fonts = ((android.widget.CompoundButton) b).isChecked();
                com.elreto.diplus.ui.theme.KzbEditorModel model = fragment.model;
                if (model.busy || !model.hasTheme()) {
                    return;
                }
                model.runTask(() -> {
                    com.elreto.diplus.display.theme.DiPlusTheme document = model.document;
                    byte[] bytes = model.applyMapRegion(document == null ? model.pendingBytes
                            : com.elreto.diplus.display.theme.ThemeBuilder.buildPreview(document, fonts));
                    java.io.File dir = new java.io.File(app.util.AppUtils.rootPath, "vandiplus/dizb/");
                    dir.mkdirs();
                    // Written beside the target first, so the rename stays on one file system.
                    java.io.File temp = new java.io.File(dir, ".export.tmp");
                    try {
                        com.elreto.diplus.ui.theme.KzbEditorModel.writeFileAtomic(temp, bytes);
                        // The status line names the saved file after "exported" (theme_exported).
                        model.themeTitle = new java.io.File(app.support.ThemeSaver.saveTheme(temp, dir)).getName();
                    } finally {
                        temp.delete();
                    }
                }, R.string.theme_exported, R.string.theme_failed);
                return;
            }
            case 18: {
                // The font list's import button: the component waits as the font target while the
                // file browser opens, after the storage permission if missing (a: editor, b: the
                // component).
                com.elreto.diplus.ui.theme.KzbEditorDialogFragment fragment = (com.elreto.diplus.ui.theme.KzbEditorDialogFragment) a;
                fragment.pendingFontTarget = (com.elreto.diplus.display.theme.DiPlusTheme.ThemeComponent) b;
                if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.requireContext(),
                        "android.permission.READ_EXTERNAL_STORAGE") == 0) {
                    fragment.importFont();
                } else {
                    fragment.mapPermissionLauncher.launch("android.permission.READ_EXTERNAL_STORAGE");
                }
                return;
            }
            case 19: {
                // The layer dialog's delete button: removes the layer with one undo step (a: editor,
                // b: the layer).
                com.elreto.diplus.ui.theme.KzbEditorDialogFragment fragment = (com.elreto.diplus.ui.theme.KzbEditorDialogFragment) a;
                com.elreto.diplus.display.theme.KzbLayers.LayerItem layer = (com.elreto.diplus.display.theme.KzbLayers.LayerItem) b;
                if (fragment.model.busy || fragment.model.document == null
                        || !fragment.model.document.layers.contains(layer)) {
                    return;
                }
                fragment.model.recordUndo();
                fragment.model.document.layers.remove(layer);
                fragment.model.document.changeCount++;
                if (fragment.binding != null) fragment.binding.preview.setSelectedLayer(null);
                fragment.refreshUi();
                return;
            }
            case 20: {
                // The preview's layer picker: selects the chosen node under the long press and
                // closes the list (a: preview, b: the hit nodes).
                com.elreto.diplus.ui.theme.KzbPreviewView preview = (com.elreto.diplus.ui.theme.KzbPreviewView) a;
                java.util.List<?> nodes = (java.util.List<?>) b;
                if (which >= 0 && which < nodes.size()) {
                    preview.selectNode((com.elreto.diplus.display.theme.ThemeBuilder2.ViewNode) nodes.get(which));
                }
                dialog.dismiss();
                return;
            }
            default:
                throw new IllegalStateException("dialog action " + kind + " is not one of this class");
        }
    }
}
