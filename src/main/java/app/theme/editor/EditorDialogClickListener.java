/*
 * Routes clicks from the theme editor's dialogs to one of eight actions, picked by the action code
 * fixed at construction, so one listener class serves several buttons. Most actions work on the
 * fragment's shared editor model. They check its busy flag and loaded document, record an undo
 * step before an edit, and then save, run a task or refresh the UI. Action 1 opens a confirmation
 * dialog whose positive button is a new instance of this listener with action 7, so confirming
 * that dialog applies the preset layout. Actions 2, 6 and the default branch share a read-storage
 * permission check that either proceeds or launches the matching permission request.
 */
package app.theme.editor;

import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elreto.diplus.R;
import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.safe.DiplusBYDSingleton;
import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.KzbThemeUpload;
import com.elreto.diplus.display.theme.NodeLayout;
import com.elreto.diplus.display.theme.ThemeBuilder2;
import com.elreto.diplus.ui.setting.CommandDispatcher;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;
import com.elreto.diplus.ui.theme.KzbEditorModel;

import java.util.ArrayList;

import app.byd.BydTaskRunner;
import app.byd.EventIds;

/**
 * DialogInterface.OnClickListener for KzbEditorDialogFragment.
 */
public final class EditorDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: codes 0 to 7 have their own cases, and any other value falls
     * through to the image-import branch.
     */
    public final int action;
    public final KzbEditorDialogFragment fragment;

    public EditorDialogClickListener(KzbEditorDialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int a = this.action;
        // Starts true and is cleared only in case 0, which returns, so case 7 always passes true
        // to rebuildOverrides.
        boolean enabled = true;
        switch (a) {
            case 0: {
                int DEFAULT_SCOPE = KzbEditorDialogFragment.DEFAULT_SCOPE;
                this.fragment.getClass();
                dialog.dismiss();
                KzbEditorModel model = this.fragment.model;
                // A which value of 1 maps to enabled, and any other button index turns the flag
                // off; for example, which = 0 sets adasEnabled to false.
                if (which != 1) {
                    enabled = false;
                }
                // Skips the edit while a task runs, when no document is loaded, or when the flag
                // already matches, so an unchanged choice adds no undo step and no save.
                if (!model.busy && model.document != null && model.document.adasEnabled != enabled) {
                    model.recordUndo();
                    model.document.adasEnabled = enabled;
                    model.save();
                }
                return;
            }
            case 1: {
                int DEFAULT_SCOPE = KzbEditorDialogFragment.DEFAULT_SCOPE;
                this.fragment.getClass();
                // Builds a confirmation dialog in which cancel does nothing and confirm runs
                // action 7 on a new listener bound to the same fragment.
                new MaterialAlertDialogBuilder(this.fragment.requireContext())
                        .setTitle(R.string.theme_preset_map)
                        .setMessage(R.string.theme_preset_map_note)
                        .setNegativeButton(R.string.theme_cancel, null)
                        .setPositiveButton(R.string.theme_confirm,
                                new EditorDialogClickListener(this.fragment, 7))
                        .show();
                return;
            }
            case 2: {
                int DEFAULT_SCOPE = KzbEditorDialogFragment.DEFAULT_SCOPE;
                // A result of 0 is PERMISSION_GRANTED. Otherwise the font permission launcher asks
                // for access, and this branch does not import.
                if (androidx.core.content.ContextCompat.checkSelfPermission(this.fragment.requireContext(),
                        "android.permission.READ_EXTERNAL_STORAGE") == 0) {
                    this.fragment.importTheme();
                } else {
                    this.fragment.fontPermissionLauncher.launch("android.permission.READ_EXTERNAL_STORAGE");
                }
                return;
            }
            case 3: {
                KzbEditorModel model = this.fragment.model;
                // Needs an idle model with a theme loaded; otherwise the click is ignored with no
                // message.
                if (!model.busy && model.hasTheme()) {
                    DiplusBYDData data = DiplusBYDSingleton.getInstance().dataListener;
                    // Uploading is only allowed while the car is parked and standing still
                    if (data == null || data.gear != EventIds.GEAR_PARK || data.currentSpeed != 0.0d) {
                        // Missing vehicle data counts as not parked, so the user gets a status
                        // message and the model is notified instead of an upload starting.
                        model.statusResId = R.string.theme_upload_parked;
                        model.notifyChanged();
                        return;
                    }
                    // Resets the cancel flag before a new upload begins.
                    model.cancelled = false;
                    KzbThemeUpload uploader = new KzbThemeUpload(
                            new androidx.media3.common.e(16));
                    // Keeps a reference to the active uploader on the model before the task
                    // starts.
                    model.upload = uploader;
                    // Runs the upload through the model's task runner, passing the upload-failed
                    // string resource.
                    model.runTask(new CommandDispatcher(10, model, uploader),
                            -1, R.string.theme_upload_failed);
                }
                return;
            }
            case 4: {
                // Delegates to the model without the busy or document checks that the edit actions
                // make.
                this.fragment.model.readTheme();
                return;
            }
            case 5: {
                KzbEditorModel model = this.fragment.model;
                if (!model.busy && model.document != null) {
                    // Records undo before starting the task, so the state from before the task is
                    // what gets saved for undo.
                    model.recordUndo();
                    model.runTask(new EditorTaskRunner(model, 4),
                            0, R.string.theme_failed);
                }
                return;
            }
            case 6: {
                int DEFAULT_SCOPE = KzbEditorDialogFragment.DEFAULT_SCOPE;
                if (androidx.core.content.ContextCompat.checkSelfPermission(this.fragment.requireContext(),
                        "android.permission.READ_EXTERNAL_STORAGE") == 0) {
                    this.fragment.chooseBackground();
                } else {
                    this.fragment.filePermissionLauncher.launch("android.permission.READ_EXTERNAL_STORAGE");
                }
                return;
            }
            case 7: {
                KzbEditorDialogFragment editor = this.fragment;
                // Does nothing while a task runs or when no document is loaded.
                if (editor.model.busy || editor.model.document == null) return;
                editor.model.recordUndo();
                DiPlusTheme theme = editor.model.document;
                theme.rebuildOverrides(enabled);
                // Each unlocked component whose group is one of nine known names is moved to a
                // fixed target point; other groups reach continue and stay untouched.
                for (DiPlusTheme.ThemeComponent component : (ArrayList<DiPlusTheme.ThemeComponent>) theme.components) {
                    if (component.locked) continue;
                    float targetX = 0.0f;
                    float targetY = 0.0f;
                    String group = component.group;
                    switch (group) {
                        case "speed":
                            targetX = 1460.0f;
                            targetY = 570.0f;
                            component.fontSize = 80.0f;
                            break;
                        case "power":
                            targetX = 260.0f;
                            targetY = 570.0f;
                            component.fontSize = 70.0f;
                            break;
                        case "time":
                            targetX = 360.0f;
                            targetY = 65.0f;
                            break;
                        case "compass":
                            targetX = 1250.0f;
                            targetY = 65.0f;
                            break;
                        case "gear":
                            targetX = 900.0f;
                            targetY = 70.0f;
                            break;
                        case "mileage":
                            targetX = 1540.0f;
                            targetY = 645.0f;
                            break;
                        case "speedUnit":
                            targetX = 1680.0f;
                            targetY = 600.0f;
                            component.fontSize = 30.0f;
                            break;
                        case "powerUnit":
                            targetX = 415.0f;
                            targetY = 600.0f;
                            component.fontSize = 30.0f;
                            break;
                        case "temperature":
                            targetX = 1370.0f;
                            targetY = 65.0f;
                            break;
                        default: continue;
                    }
                    // Speed and power get 0.7, mileage is set to 0.5 just below, and the other
                    // handled groups get 1.0, with the same value written to both skewY and
                    // scaleX.
                    float scale = component.group.equals("speed") || component.group.equals("power") ? 0.7f : 1.0f;
                    component.skewY = scale;
                    component.scaleX = scale;
                    if (component.group.equals("mileage")) {
                        component.skewY = 0.5f;
                        component.scaleX = 0.5f;
                    }
                    // Clears horizontal skew and gives every moved component the same fixed font
                    // colour.
                    component.skewX = 0.0f;
                    component.fontColor = -14273992;
                    // Commits the scale and font changes before a fresh layout is built and bounds
                    // are measured from it.
                    theme.commitChanges(component);
                    theme.applyOverrides(false);
                    // A new layout is built for each component, so each offset is measured after
                    // the earlier components have been moved and committed.
                    NodeLayout cl = new NodeLayout(theme.getComponentIndex(),
                            new BydTaskRunner(26));
                    cl.relayout();
                    // Finds this component's view node by key; the first match is moved and the
                    // search stops.
                    for (ThemeBuilder2.ViewNode vn : (ArrayList<ThemeBuilder2.ViewNode>) theme.getComponentIndex().nodes) {
                        if (vn.instanceKey.equals(component.key)) {
                            float[] bounds = cl.boundsOf(vn);
                            // The offset runs from the node's measured position (bounds[0],
                            // bounds[1]) to the target; for example, target x 1460 with bounds[0]
                            // 1400 gives dx 60.
                            float dx = targetX - bounds[0];
                            float dy = targetY - bounds[1];
                            float[] delta = {dx, dy};
                            // Convert the offset into the parent's coordinate space
                            NodeLayout.NodeState parentState = vn.parent == null ? null
                                    : (NodeLayout.NodeState) cl.nodeStates.get(vn.parent);
                            if (parentState != null) {
                                // Mapping both the origin and (dx, dy) through the parent's
                                // inverse transform and subtracting cancels the translation and
                                // leaves a parent-space offset; for example, with a parent scale
                                // of 2, dx 60 becomes 30.
                                float[] inv00 = parentState.inverseTransform(0.0f, 0.0f);
                                float[] invXY = parentState.inverseTransform(dx, dy);
                                // If either inverse is unavailable, the component keeps its
                                // committed scale and colour but is not moved.
                                if (inv00 == null || invXY == null) break;
                                delta[0] = invXY[0] - inv00[0];
                                delta[1] = invXY[1] - inv00[1];
                            }
                            // Adds to the existing translation because the offset was measured
                            // from where the component sits now.
                            component.translateX += delta[0];
                            component.translateY += delta[1];
                            theme.commitChanges(component);
                            break;
                        }
                    }
                }
                // Refreshes the UI once, after all components are processed.
                editor.refreshUi();
                return;
            }
            default: {
                int DEFAULT_SCOPE = KzbEditorDialogFragment.DEFAULT_SCOPE;
                // Same permission pattern as cases 2 and 6, here leading to image import or the
                // image permission request.
                if (androidx.core.content.ContextCompat.checkSelfPermission(this.fragment.requireContext(),
                        "android.permission.READ_EXTERNAL_STORAGE") == 0) {
                    this.fragment.importImages();
                } else {
                    this.fragment.imagePermissionLauncher.launch("android.permission.READ_EXTERNAL_STORAGE");
                }
                return;
            }
        }
    }
}
