/*
 * Routes each click in the theme editor dialog to one of 26 numbered actions, or to a default
 * action, chosen by the integer given at construction. This lets one listener class serve many
 * buttons. Each branch works through the owning fragment: its view binding, its editor model, its
 * selection tree and its floating property panel. Most branches return early when the model is
 * busy or has no document loaded. Edits to the document call recordUndo on the model before
 * changing components, then enable undo and disable redo. Branches that open a dialog store it in
 * the fragment's activeDialog.
 */
package app.theme.editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elreto.diplus.R;
import com.elreto.diplus.databinding.DialogKzbThemeEditorBinding;
import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.FontCache;
import com.elreto.diplus.display.theme.ItemTreeBuilder;
import com.elreto.diplus.display.theme.KzbThemeUpload;
import com.elreto.diplus.display.theme.LayerGrouping;
import com.elreto.diplus.display.theme.NodeTree;
import com.elreto.diplus.display.theme.RenderSettings;
import com.elreto.diplus.display.theme.ThemeBuilder2;
import com.elreto.diplus.display.theme.ThemeOverrides;
import com.elreto.diplus.ui.modern.setting.RunnableClickListener2;
import com.elreto.diplus.ui.setting.BackgroundTask;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;
import com.elreto.diplus.ui.theme.KzbEditorModel;
import com.elreto.diplus.ui.theme.KzbPreviewView;
import app.handlers.DispatchTask;
import app.audio.CallbackDispatcher;
import app.util.DeviceFeatures;
import app.util.DialogClickListener;
import app.support.ViewTransform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Stateless apart from its two final fields. The click's effect depends only on actionId and on
 * the fragment state at the moment of the click.
 */
public final class ThemeEditorClickListener implements View.OnClickListener {
    /**
     * Chooses the switch branch in onClick. Values 0 to 25 have their own case. Any other value
     * falls to the default branch, which clears appearance images.
     */
    public final int actionId;
    /**
     * Dialog fragment whose binding, model, selection tree and panels every branch reads or
     * changes.
     */
    public final KzbEditorDialogFragment fragment;

    /**
     * The same fragment can be wrapped by many listeners, each built with a different action id,
     * one per control.
     */
    public ThemeEditorClickListener(KzbEditorDialogFragment fragment, int i) {
        this.actionId = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Each case ends in a return, so exactly one action runs per click.
        switch (this.actionId) {
            case 0:
                KzbEditorDialogFragment fragment = this.fragment;
                // The new panning state is the inverse of the preview's current flag, so repeated
                // clicks alternate between on and off.
                boolean panning = !fragment.binding.preview.canvasPanning;
                // Turning panning on also ends map-region editing and restores that button's
                // label, so the two drag modes on the canvas are never active together.
                if (panning) {
                    fragment.binding.preview.setMapEditing(false);
                    fragment.binding.mapRegion.setText(R.string.theme_map_region);
                }
                fragment.binding.preview.setCanvasPanning(panning);
                fragment.binding.panCanvas.setChecked(panning);
                // While panning is on, the button shows the "done" label and stays checked; when
                // it is off, it shows the plain pan label.
                fragment.binding.panCanvas.setText(panning ? R.string.theme_pan_done : R.string.theme_pan_canvas);
                fragment.binding.preview.selectionCount();
                fragment.refreshToggles();
                return;
            case 1:
                KzbEditorDialogFragment fragment2 = this.fragment;
                fragment2.clearFieldFocus();
                // Box selection toggles the same way. Turning it on unchecks isolate-selection and
                // hides the canvas controller panel before the preview switches mode.
                boolean selecting = !fragment2.binding.preview.boxSelecting;
                if (selecting) {
                    fragment2.binding.isolateSelection.setChecked(false);
                    fragment2.canvasController.hide();
                }
                fragment2.binding.preview.setBoxSelecting(selecting);
                fragment2.binding.preview.selectionCount();
                fragment2.refreshToggles();
                return;
            case 2:
                KzbEditorDialogFragment fragment3 = this.fragment;
                // The overflow menu opens only when a document is loaded and the model is idle.
                if (fragment3.model.busy || fragment3.model.document == null) {
                    return;
                }
                fragment3.clearFieldFocus();
                Context requireContext = fragment3.requireContext();
                PopupMenu popupMenu = new PopupMenu(requireContext, view);
                Menu menu = popupMenu.getMenu();
                // Item ids 0 to 12 also serve as their order. Most items mirror a toolbar control
                // and are visible only when that control's visibility is not 0, which is
                // View.VISIBLE. So the menu offers exactly the controls the toolbar is not
                // showing.
                menu.add(0, 0, 0, R.string.theme_preview_data).setVisible(fragment3.binding.previewData.getVisibility() != 0);
                menu.add(0, 1, 1, R.string.theme_background);
                // Checkable items copy the current checked state of the matching control, so the
                // menu and the toolbar agree.
                menu.add(0, 2, 2, R.string.theme_map_preview).setCheckable(true).setChecked(fragment3.binding.mapPreview.isChecked());
                // Items 3, 10 and 11 take their title from the button's current text. For example,
                // while panning is on, item 11 shows the "done" label.
                menu.add(0, 3, 3, fragment3.binding.mapRegion.getText()).setVisible(fragment3.binding.mapRegion.getVisibility() != 0);
                menu.add(0, 4, 4, R.string.theme_native_regions);
                menu.add(0, 5, 5, R.string.theme_hidden_data).setCheckable(true).setChecked(fragment3.binding.hiddenData.isChecked());
                menu.add(0, 6, 6, R.string.theme_all_icons).setCheckable(true).setChecked(fragment3.binding.allIcons.isChecked());
                menu.add(0, 7, 7, R.string.theme_preview_help);
                menu.add(0, 8, 8, R.string.theme_panel_properties).setVisible(fragment3.binding.showProperties.getVisibility() != 0);
                menu.add(0, 9, 9, R.string.theme_selection_isolate).setCheckable(true).setChecked(fragment3.binding.isolateSelection.isChecked()).setEnabled(fragment3.binding.isolateSelection.isEnabled()).setVisible(fragment3.binding.isolateSelection.getVisibility() != 0);
                menu.add(0, 10, 10, fragment3.binding.boxSelect.getText()).setCheckable(true).setChecked(fragment3.binding.preview.boxSelecting).setVisible(fragment3.binding.boxSelect.getVisibility() != 0);
                menu.add(0, 11, 11, fragment3.binding.panCanvas.getText()).setCheckable(true).setChecked(fragment3.binding.preview.canvasPanning).setVisible(fragment3.binding.panCanvas.getVisibility() != 0);
                menu.add(0, 12, 12, R.string.theme_daynight).setVisible(fragment3.binding.dayNight.getVisibility() != 0);
                // Item clicks go to a separate dispatcher built with id 5, which receives the menu
                // item id chosen above.
                popupMenu.setOnMenuItemClickListener(new EditorActionDispatcher(fragment3, 5));
                popupMenu.show();
                return;
            case 3:
                KzbEditorDialogFragment fragment4 = this.fragment;
                // The map-region button acts as a toggle. While region editing is on, a click ends
                // it and restores the label; otherwise the click opens the region dialog.
                if (fragment4.binding.preview.mapEditing) {
                    fragment4.binding.preview.setMapEditing(false);
                    fragment4.binding.mapRegion.setText(R.string.theme_map_region);
                    return;
                }
                fragment4.showMapRegionDialog();
                return;
            case 4:
                KzbEditorDialogFragment fragment5 = this.fragment;
                fragment5.clearFieldFocus();
                if (fragment5.model.busy) {
                    return;
                }
                // In this file menu, the boolean passed to addMenuItem is each entry's condition.
                // Reading and importing always qualify. Font restore needs a theme and a non-empty
                // font summary. Preset and reset need a loaded document.
                boolean hasDocument = fragment5.model.document != null;
                Context requireContext2 = fragment5.requireContext();
                PopupMenu popupMenu2 = new PopupMenu(requireContext2, view);
                Menu menu2 = popupMenu2.getMenu();
                fragment5.addMenuItem(menu2, R.string.theme_read_instrument, true, new EditorDeferredTask(fragment5, 2));
                fragment5.addMenuItem(menu2, R.string.theme_import, true, new EditorDeferredTask(fragment5, 3));
                fragment5.addMenuItem(menu2, R.string.theme_font_restore, fragment5.model.hasTheme() && !fragment5.model.fontSummary.isEmpty(), new BackgroundTask(fragment5.model, 3));
                fragment5.addMenuItem(menu2, R.string.theme_preset, hasDocument, new EditorDeferredTask(fragment5, 4));
                fragment5.addMenuItem(menu2, R.string.theme_reset, hasDocument, new EditorDeferredTask(fragment5, 5));
                popupMenu2.show();
                return;
            case 5:
                KzbEditorDialogFragment fragment6 = this.fragment;
                fragment6.clearFieldFocus();
                // The save menu needs an idle model that has a theme. Its three entries (save,
                // export, upload) then always qualify.
                if (fragment6.model.busy || !fragment6.model.hasTheme()) {
                    return;
                }
                Context requireContext3 = fragment6.requireContext();
                PopupMenu popupMenu3 = new PopupMenu(requireContext3, view);
                Menu menu3 = popupMenu3.getMenu();
                fragment6.addMenuItem(menu3, R.string.theme_save, true, new EditorDeferredTask(fragment6, 6));
                fragment6.addMenuItem(menu3, R.string.theme_export, true, new EditorDeferredTask(fragment6, 7));
                fragment6.addMenuItem(menu3, R.string.theme_upload, true, new EditorDeferredTask(fragment6, 8));
                popupMenu3.show();
                return;
            case 6:
                KzbEditorDialogFragment fragment7 = this.fragment;
                // Opens the image chooser in mode 0 with every image name listed by the document.
                fragment7.showImageChooser(0, fragment7.model.document.listImageNames());
                return;
            case 7:
                KzbEditorModel kzbEditorModel = this.fragment.model;
                KzbThemeUpload kzbThemeUpload = kzbEditorModel.upload;
                // Cancelling applies only when an upload object exists and its uploading flag is
                // false. The model's cancelled flag is set first, and then the upload is closed.
                if (kzbThemeUpload == null || kzbThemeUpload.uploading) {
                    return;
                }
                kzbEditorModel.cancelled = true;
                kzbThemeUpload.close();
                return;
            case 8:
                KzbEditorDialogFragment fragment8 = this.fragment;
                fragment8.clearFieldFocus();
                // The preview selection is cleared before stepping history.
                fragment8.binding.preview.clearSelection();
                KzbEditorModel kzbEditorModel2 = fragment8.model;
                // stepHistory takes the source stack first and then the destination. Undo passes
                // (undoStack, redoStack), and redo below passes the same stacks swapped.
                kzbEditorModel2.stepHistory(kzbEditorModel2.undoStack, kzbEditorModel2.redoStack);
                return;
            case 9:
                KzbEditorDialogFragment fragment9 = this.fragment;
                fragment9.clearFieldFocus();
                fragment9.binding.preview.clearSelection();
                KzbEditorModel kzbEditorModel3 = fragment9.model;
                kzbEditorModel3.stepHistory(kzbEditorModel3.redoStack, kzbEditorModel3.undoStack);
                return;
            case 10:
                KzbEditorDialogFragment fragment10 = this.fragment;
                fragment10.clearFieldFocus();
                // Hides the canvas controller panel after dropping focus from any input field.
                fragment10.canvasController.hide();
                return;
            case 11:
                KzbEditorDialogFragment fragment11 = this.fragment;
                // The layers dialog needs a loaded document and an idle model.
                if (fragment11.model.busy || fragment11.model.document == null) {
                    return;
                }
                Context requireContext4 = fragment11.requireContext();
                KzbEditorModel kzbEditorModel4 = fragment11.model;
                DiPlusTheme diPlusTheme = kzbEditorModel4.document;
                // These callbacks and consumers are handed to the list adapter, the child click
                // listener and the search watcher, so actions inside the dialog reach back to the
                // fragment and the model.
                ThemeEditorFunction callbackDispatcher = new ThemeEditorFunction(fragment11, 1);
                ThemeEditorConsumer themeEditorConsumer = new ThemeEditorConsumer(fragment11, 1);
                EditorDeferredTask editorDeferredTask = new EditorDeferredTask(fragment11, 11);
                ThemeToggleConsumer themeToggleConsumer = new ThemeToggleConsumer(kzbEditorModel4, 0);
                CallbackDispatcher modelCallback = new CallbackDispatcher(kzbEditorModel4, 27);
                ThemeToggleConsumer themeToggleConsumer2 = new ThemeToggleConsumer(kzbEditorModel4, 1);
                // The groups are copied into one list that the adapter, the child click listener
                // and the search watcher all share, so all three work on the same group order.
                LayerGrouping layerGrouping = new LayerGrouping(diPlusTheme);
                ArrayList arrayList = new ArrayList();
                arrayList.addAll(layerGrouping.groups);
                // round is 16 dp in pixels. At density 2.0 that is 32 px, which makes the search
                // field at least 96 px tall and the list 768 px tall (24 × 32).
                int round = Math.round(requireContext4.getResources().getDisplayMetrics().density * 16.0f);
                LinearLayout linearLayout = new LinearLayout(requireContext4);
                // Orientation 1 is vertical, so the note, the search field and the list stack top
                // to bottom with 16 dp side padding.
                linearLayout.setOrientation(1);
                linearLayout.setPadding(round, 0, round, 0);
                TextView textView = new TextView(requireContext4);
                textView.setText(R.string.theme_planes_note);
                linearLayout.addView(textView);
                com.google.android.material.textfield.TextInputEditText textInputEditText = new com.google.android.material.textfield.TextInputEditText(requireContext4);
                textInputEditText.setHint(R.string.theme_search);
                textInputEditText.setSingleLine(true);
                textInputEditText.setMinHeight(round * 3);
                linearLayout.addView(textInputEditText);
                ExpandableListView expandableListView = new ExpandableListView(requireContext4);
                // Width -1 is MATCH_PARENT, and the height is fixed at 24 × round so the list
                // stays scrollable inside the dialog.
                linearLayout.addView(expandableListView, new LinearLayout.LayoutParams(-1, round * 24));
                LayerListAdapter layerListAdapter = new LayerListAdapter(arrayList, requireContext4, round, callbackDispatcher, expandableListView, diPlusTheme, modelCallback, themeToggleConsumer, layerGrouping, textInputEditText, themeToggleConsumer2);
                expandableListView.setAdapter(layerListAdapter);
                // The positive button runs deferred task 11 through a runnable wrapper. The
                // negative button has no listener, so it only dismisses.
                AlertDialog create = new MaterialAlertDialogBuilder(requireContext4).setTitle(R.string.theme_layers).setView(linearLayout).setPositiveButton(R.string.theme_layer_add, new RunnableClickListener2(1, editorDeferredTask)).setNegativeButton(R.string.theme_close, null).create();
                // The child click listener is attached after create() because it needs the dialog
                // reference.
                expandableListView.setOnChildClickListener(new ThemeChildSelectListener(arrayList, create, themeEditorConsumer));
                textInputEditText.addTextChangedListener(new LayerSearchWatcher(layerGrouping, arrayList, callbackDispatcher, layerListAdapter, expandableListView));
                // setLayout runs after show(), once the window exists. Width is 90% of the screen
                // and height (-2) is WRAP_CONTENT. For example, a 1080 px screen gives a 972 px
                // wide dialog.
                create.show();
                Window window = create.getWindow();
                if (window != null) {
                    window.setLayout(Math.round(requireContext4.getResources().getDisplayMetrics().widthPixels * 0.9f), -2);
                }
                // The groups at index 1 and 3 open expanded; the others start collapsed.
                expandableListView.expandGroup(1);
                expandableListView.expandGroup(3);
                // Keeps a reference so the fragment can reach the dialog that is showing.
                fragment11.activeDialog = create;
                return;
            case 12:
                KzbPreviewView kzbPreviewView = this.fragment.binding.preview;
                // Flips day and night for the preview only. needsRebuild makes the next draw
                // rebuild its content rather than reuse the previous frame.
                kzbPreviewView.night = !kzbPreviewView.night;
                kzbPreviewView.needsRebuild = true;
                kzbPreviewView.invalidate();
                return;
            case 13:
                KzbEditorDialogFragment fragment12 = this.fragment;
                DiPlusTheme diPlusTheme2 = fragment12.model.document;
                if (diPlusTheme2 == null) {
                    return;
                }
                // The tree builder receives every component, a predicate bound to the preview, and
                // the document's component index. Its buckets and hidden keys drive the
                // preview-data dialog.
                ItemTreeBuilder itemTreeBuilder = new ItemTreeBuilder(diPlusTheme2.components, new LayerFilterPredicate(fragment12.binding.preview, 0), fragment12.model.document.getComponentIndex());
                Context requireContext5 = fragment12.requireContext();
                DialogKzbThemeEditorBinding dialogKzbThemeEditorBinding = fragment12.binding;
                View view2 = dialogKzbThemeEditorBinding.footerRow;
                ThemeEditorFunction callbackDispatcher3 = new ThemeEditorFunction(fragment12, 2);
                ThemeEditorConsumer themeEditorConsumer2 = new ThemeEditorConsumer(fragment12, 4);
                KzbPreviewView kzbPreviewView2 = fragment12.binding.preview;
                // Snapshot of the hidden keys and the render settings taken before the dialog
                // opens. The dismiss listener uses them to restore the preview unless the flag in
                // zArr was set by OK.
                HashSet hashSet = new HashSet(itemTreeBuilder.collectHiddenKeys());
                // A one-element array lets the OK listener set the flag from inside its callback.
                // The dismiss listener reads the flag to decide whether to keep the changes or
                // restore the snapshot.
                boolean[] zArr = {false};
                ArrayList arrayList2 = new ArrayList();
                // Only bucket indices 0 to 8 that are non-empty are listed. For example, if
                // buckets 0, 2 and 5 have items, the category adapter gets [0, 2, 5].
                for (int i7 = 0; i7 < 9; i7++) {
                    if (!itemTreeBuilder.buckets.get(i7).isEmpty()) {
                        arrayList2.add(Integer.valueOf(i7));
                    }
                }
                int round2 = Math.round(requireContext5.getResources().getDisplayMetrics().density * 16.0f);
                ExpandableListView expandableListView2 = new ExpandableListView(requireContext5);
                ThemeSelectAdapter themeSelectAdapter = new ThemeSelectAdapter(arrayList2, itemTreeBuilder, requireContext5, round2, expandableListView2, themeEditorConsumer2, callbackDispatcher3);
                expandableListView2.setAdapter(themeSelectAdapter);
                LinearLayout linearLayout2 = new LinearLayout(requireContext5);
                linearLayout2.setOrientation(1);
                MaterialButton materialButton = new MaterialButton(requireContext5, null, androidx.appcompat.R.attr.borderlessButtonStyle);
                materialButton.setText(R.string.theme_sim_state);
                linearLayout2.addView(materialButton);
                // Holder shared by the simulation button's listener and the dismiss listener, so
                // both refer to the same dialog slot.
                AlertDialog[] alertDialogArr = {null};
                materialButton.setOnClickListener(new ThemeClickListener(alertDialogArr, requireContext5, kzbPreviewView2, view2, 0));
                LayerListView layerListView = new LayerListView(requireContext5, itemTreeBuilder, new DispatchTask(themeEditorConsumer2, itemTreeBuilder));
                Spinner spinner = new Spinner(requireContext5);
                // The spinner switches between two views. Index 0 is the tree view (layerListView)
                // and index 1 is the category list.
                String[] strArr = {requireContext5.getString(R.string.theme_preview_by_tree), requireContext5.getString(R.string.theme_preview_by_category)};
                spinner.setAdapter(new ArrayAdapter(requireContext5, android.R.layout.simple_spinner_dropdown_item, strArr));
                spinner.setContentDescription(requireContext5.getString(R.string.theme_preview_view_mode));
                linearLayout2.addView(spinner);
                TextView textView2 = new TextView(requireContext5);
                textView2.setText(R.string.theme_preview_categories_note);
                textView2.setPadding(round2, round2 / 2, round2, round2 / 2);
                linearLayout2.addView(textView2);
                // Both views have height 0 and weight 1, so the visible one fills the space left
                // below the button, spinner and note.
                linearLayout2.addView(layerListView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                linearLayout2.addView(expandableListView2, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                // 8 is GONE, so the dialog starts in tree mode. The spinner listener swaps
                // visibility when the mode changes.
                expandableListView2.setVisibility(8);
                spinner.setOnItemSelectedListener(new SpinnerVisibilityListener(layerListView, expandableListView2, themeSelectAdapter));
                // All background insets are zero so the dialog can cover the footer exactly. The
                // neutral button gets a null listener here, and its real listener is set after
                // show().
                AlertDialog create2 = new MaterialAlertDialogBuilder(requireContext5).setBackgroundInsetStart(0).setBackgroundInsetEnd(0).setBackgroundInsetTop(0).setBackgroundInsetBottom(0).setTitle(R.string.theme_preview_data).setView(linearLayout2).setNeutralButton(R.string.theme_preview_show_all, null).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogClickListener(zArr, 6)).create();
                // Only the buttons can close the dialog, so the dismiss listener's choice between
                // keeping and restoring goes through OK or Cancel.
                create2.setCanceledOnTouchOutside(false);
                // Snapshot of the render settings, taken before any change in the dialog, for the
                // dismiss listener to restore when OK was not pressed.
                RenderSettings copy = kzbPreviewView2.previewState.copy();
                create2.setOnDismissListener(new SimulationDismissListener(alertDialogArr, zArr, themeEditorConsumer2, hashSet, kzbPreviewView2, copy));
                create2.show();
                // Setting the button's own click listener after show() replaces AlertDialog's
                // auto-dismiss, so "show all" updates the lists while the dialog stays open.
                create2.getButton(-3).setOnClickListener(new ThemeClickListener(itemTreeBuilder, themeSelectAdapter, layerListView, themeEditorConsumer2, 1));
                Window window2 = create2.getWindow();
                if (window2 != null) {
                    int[] iArr = new int[2];
                    view2.getLocationOnScreen(iArr);
                    Rect rect = new Rect();
                    view2.getWindowVisibleDisplayFrame(rect);
                    // Flag 2 is FLAG_DIM_BEHIND, so clearing it keeps the preview undimmed.
                    // Gravity 51 is TOP|LEFT, so x and y count from the top-left corner.
                    window2.clearFlags(2);
                    window2.setGravity(51);
                    WindowManager.LayoutParams attributes = window2.getAttributes();
                    // Offsets are the footer's screen position minus the visible frame origin,
                    // clamped at 0. For example, a footer at y 1200 with the frame top at 60 gives
                    // y = 1140.
                    attributes.x = Math.max(0, iArr[0] - rect.left);
                    attributes.y = Math.max(0, iArr[1] - rect.top);
                    window2.setAttributes(attributes);
                    // Width is the larger of the footer width and 320 dp, capped at the frame
                    // width; height equals the footer's. Example: footer 600 px, density 2, frame
                    // 1080 px gives a width of 640 px.
                    window2.setLayout(Math.min(rect.width(), Math.max(view2.getWidth(), Math.round(requireContext5.getResources().getDisplayMetrics().density * 320.0f))), view2.getHeight());
                }
                fragment12.activeDialog = create2;
                return;
            case 14:
                KzbEditorDialogFragment fragment13 = this.fragment;
                if (fragment13.model.document == null) {
                    return;
                }
                ArrayList arrayList3 = new ArrayList();
                // Keeps only unlocked components whose node path gives a non-zero region type.
                Iterator it = fragment13.model.document.components.iterator();
                while (it.hasNext()) {
                    DiPlusTheme.ThemeComponent themeComponent = (DiPlusTheme.ThemeComponent) it.next();
                    if (!themeComponent.locked && DeviceFeatures.regionType(themeComponent.nodePath) != 0) {
                        arrayList3.add(themeComponent);
                    }
                }
                // Duration 1 is LENGTH_LONG. The toast replaces the dialog when no component
                // qualifies.
                if (arrayList3.isEmpty()) {
                    Toast.makeText(fragment13.requireContext(), R.string.theme_native_unavailable, 1).show();
                    return;
                }
                int size = arrayList3.size();
                String[] strArr2 = new String[size];
                // Labels are built in list order, so the index of a tapped item matches the
                // component in arrayList3 passed to the click handler.
                for (int i8 = 0; i8 < size; i8++) {
                    strArr2[i8] = fragment13.describeElement((DiPlusTheme.ThemeComponent) arrayList3.get(i8));
                }
                Context requireContext6 = fragment13.requireContext();
                new MaterialAlertDialogBuilder(requireContext6).setTitle(R.string.theme_native_regions).setItems(strArr2, new androidx.media3.ui.o_2(16, fragment13, arrayList3)).setNegativeButton(android.R.string.cancel, null).show();
                return;
            case 15:
                KzbEditorDialogFragment fragment14 = this.fragment;
                if (fragment14.model.busy || fragment14.model.document == null) {
                    return;
                }
                // Two rows, day and night, read background slots 0 and 2. A row says "custom" when
                // its slot has an image. Otherwise the day row says "default" and the night row
                // says "inherit".
                int[] iArr2 = {R.string.theme_background_day, R.string.theme_background_night};
                int[] iArr3 = {0, 2};
                String[] strArr3 = new String[2];
                for (int i9 = 0; i9 < 2; i9++) {
                    strArr3[i9] = fragment14.getString(iArr2[i9]) + " · " + fragment14.getString(fragment14.model.document.getBackgroundImage(iArr3[i9]) != null ? R.string.theme_background_custom : i9 == 0 ? R.string.theme_background_default : R.string.theme_background_inherit);
                }
                Context requireContext7 = fragment14.requireContext();
                fragment14.activeDialog = new MaterialAlertDialogBuilder(requireContext7).setTitle(R.string.theme_background).setItems(strArr3, new app.handlers.DialogClickListener(fragment14, iArr3, iArr2, 1)).setNegativeButton(android.R.string.cancel, null).show();
                return;
            case 16:
                this.fragment.dismiss();
                return;
            case 17:
                KzbEditorDialogFragment fragment15 = this.fragment;
                // The property panel opens only when the model is idle and a node is selected.
                if (fragment15.model.busy || fragment15.selectionTree == null || fragment15.selectionTree.selected == null) {
                    return;
                }
                FloatingPanel floatingPanel = fragment15.canvasController;
                // 0 is VISIBLE. An already docked panel is only shown; an undocked panel is also
                // docked to the right.
                floatingPanel.binding.propertyPanel.setVisibility(0);
                if (floatingPanel.docked) {
                    return;
                }
                floatingPanel.dockRight();
                return;
            case 18:
                // Zoom in scales by 1.25 and zoom out (next case) by 0.8, its reciprocal, so one
                // step in and one step out return to the same zoom (1.25 × 0.8 = 1.0).
                this.fragment.binding.preview.zoomAt(1.25f);
                return;
            case 19:
                this.fragment.binding.preview.zoomAt(0.8f);
                return;
            case 20:
                // Resets the viewport to the view's current size, zoom 1 and no pan.
                // updateTransform runs after all fields are set, and the preview is then synced to
                // the new viewport.
                KzbPreviewView kzbPreviewView3 = this.fragment.binding.preview;
                float width = kzbPreviewView3.getWidth();
                float height = kzbPreviewView3.getHeight();
                ViewTransform viewTransform = kzbPreviewView3.viewport;
                viewTransform.setViewSize(width, height);
                viewTransform.zoom = 1.0f;
                viewTransform.panY = 0.0f;
                viewTransform.panX = 0.0f;
                viewTransform.updateTransform();
                kzbPreviewView3.syncViewport();
                return;
            case 21:
                KzbEditorDialogFragment fragment16 = this.fragment;
                Context requireContext8 = fragment16.requireContext();
                // The choice that starts checked is index 1 when the document's adasEnabled flag
                // is set and index 0 otherwise.
                new MaterialAlertDialogBuilder(requireContext8).setTitle(R.string.theme_adas_title).setSingleChoiceItems(new String[]{fragment16.getString(R.string.theme_adas_follow), fragment16.getString(R.string.theme_adas_small)}, fragment16.model.document.adasEnabled ? 1 : 0, new EditorDialogClickListener(fragment16, 0)).setNegativeButton(android.R.string.cancel, null).show();
                return;
            case 22:
                KzbEditorDialogFragment fragment17 = this.fragment;
                // Collects texture names for the selected element, for the image chooser in the
                // current appearance mode.
                DiPlusTheme.ThemeComponent selectedElement = fragment17.getSelectedElement();
                if (selectedElement == null || fragment17.model.busy) {
                    return;
                }
                DiPlusTheme diPlusTheme3 = fragment17.model.document;
                LinkedHashSet linkedHashSet = new LinkedHashSet();
                ThemeBuilder2 componentIndex = diPlusTheme3.getComponentIndex();
                Iterator<ThemeBuilder2.ViewNode> it2 = componentIndex.nodes.iterator();
                while (it2.hasNext()) {
                    ThemeBuilder2.ViewNode next = it2.next();
                    if (next.instanceKey.equals(selectedElement.key)) {
                        for (ThemeBuilder2.ViewNode viewNode : componentIndex.nodes) {
                            // Matches the node itself and its descendants. The added "/" means a
                            // path such as "root/panel" matches "root/panel/icon" but not
                            // "root/panel2".
                            if (viewNode == next || viewNode.path.startsWith(next.path + "/")) {
                                String resolveTexture = componentIndex.resolveTexture(viewNode);
                                // Nodes whose resolved texture is empty are left out.
                                if (!resolveTexture.isEmpty()) {
                                    linkedHashSet.add(resolveTexture);
                                }
                            }
                        }
                    }
                }
                // The texture mapped from the element's own image path is added last. The
                // LinkedHashSet drops duplicates and keeps the order in which names were first
                // found.
                String str = componentIndex.textures.get(selectedElement.imagePath);
                if (str != null) {
                    linkedHashSet.add(str);
                }
                ArrayList arrayList4 = new ArrayList(linkedHashSet);
                if (arrayList4.isEmpty()) {
                    Toast.makeText(fragment17.requireContext(), R.string.theme_no_component_image, 1).show();
                    return;
                } else {
                    fragment17.showImageChooser(fragment17.appearanceMode, arrayList4);
                    return;
                }
            case 23:
                KzbEditorDialogFragment fragment18 = this.fragment;
                DiPlusTheme.ThemeComponent selectedElement2 = fragment18.getSelectedElement();
                // The font picker needs a selected element whose textEdited flag is set and an
                // idle model. Nothing opens when the preview reports the selected node through
                // isHiddenNode.
                if (selectedElement2 == null || !selectedElement2.textEdited || fragment18.model.busy) {
                    return;
                }
                NodeTree.NodeWrapper nodeWrapper = fragment18.selectionTree.selected;
                if (nodeWrapper == null || !fragment18.binding.preview.isHiddenNode(nodeWrapper.node)) {
                    try {
                        // Reading the font cache for the document's source file can throw
                        // IOException, which shows the failure toast instead of the picker.
                        FontCache fontCache = new FontCache(fragment18.model.document.sourceFile);
                        ArrayList listCachedFonts = fontCache.listCachedFonts();
                        // The element's original font is put at index 0 and labelled "original".
                        // Entries from index 1 on are labelled from their alias key, so each
                        // label's index matches the font list passed to the click handler.
                        listCachedFonts.add(0, selectedElement2.originalFont);
                        ArrayList arrayList5 = new ArrayList();
                        arrayList5.add(fragment18.getString(R.string.theme_font_original));
                        for (int i14 = 1; i14 < listCachedFonts.size(); i14++) {
                            arrayList5.add(fragment18.describeFont(fontCache.findAliasKey((String) listCachedFonts.get(i14))));
                        }
                        Context requireContext9 = fragment18.requireContext();
                        new MaterialAlertDialogBuilder(requireContext9).setTitle(R.string.theme_font_family).setItems((CharSequence[]) arrayList5.toArray(new String[0]), new app.handlers.DialogClickListener(fragment18, selectedElement2, listCachedFonts, 2)).setNeutralButton(R.string.theme_font_import, new androidx.media3.ui.o_2(18, fragment18, selectedElement2)).setNegativeButton(android.R.string.cancel, null).show();
                        return;
                    } catch (IOException e) {
                        Toast.makeText(fragment18.requireContext(), R.string.theme_failed, 1).show();
                        return;
                    }
                }
                return;
            case 24:
                KzbEditorDialogFragment fragment19 = this.fragment;
                if (fragment19.model.busy) {
                    return;
                }
                fragment19.clearFieldFocus();
                DiPlusTheme.ThemeComponent selectedElement3 = fragment19.getSelectedElement();
                // Editing applies only to an unlocked selected element whose node the preview does
                // not report through isHiddenNode.
                if (selectedElement3 == null || selectedElement3.locked) {
                    return;
                }
                NodeTree.NodeWrapper nodeWrapper2 = fragment19.selectionTree.selected;
                if (nodeWrapper2 == null || !fragment19.binding.preview.isHiddenNode(nodeWrapper2.node)) {
                    // A JSON round trip through the model's Gson gives two deep copies. The first
                    // is a backup for restoring after failed input; the second collects the new
                    // field values.
                    DiPlusTheme.ThemeComponent themeComponent2 = (DiPlusTheme.ThemeComponent) fragment19.model.gson.fromJson(fragment19.model.gson.toJson(selectedElement3), DiPlusTheme.ThemeComponent.class);
                    DiPlusTheme.ThemeComponent themeComponent3 = (DiPlusTheme.ThemeComponent) fragment19.model.gson.fromJson(fragment19.model.gson.toJson(selectedElement3), DiPlusTheme.ThemeComponent.class);
                    try {
                        // parseFloat throws NumberFormatException on text that is not a number.
                        // That exception is a RuntimeException, so the catch below handles it.
                        float parseFloat = Float.parseFloat(fragment19.fieldInputs.get(R.string.theme_font).getText().toString());
                        if (!Float.isFinite(parseFloat)) {
                            throw new IllegalArgumentException();
                        }
                        themeComponent3.fontSize = parseFloat;
                        // Sizes must be finite and between 1 and 500 inclusive. Writing the value
                        // to the working copy before this check does not touch the element.
                        if (parseFloat < 1.0f || parseFloat > 500.0f) {
                            throw new IllegalArgumentException();
                        }
                        String obj = fragment19.fieldInputs.get(R.string.theme_color).getText().toString();
                        // The color must be '#' followed by exactly eight hex digits, for example
                        // "#FF00FF00". A six-digit color is rejected.
                        if (!obj.matches("#[0-9a-fA-F]{8}")) {
                            throw new IllegalArgumentException();
                        }
                        ThemeOverrides.setOverride(themeComponent3, fragment19.appearanceMode, fragment19.visibleCheckBox.isChecked(), Color.parseColor(obj));
                        themeComponent3.text = fragment19.fieldInputs.get(R.string.theme_sample).getText().toString();
                        // The projection-hiding checkbox applies only to components whose node
                        // path has a non-zero region type.
                        if (DeviceFeatures.regionType(selectedElement3.nodePath) != 0) {
                            themeComponent3.adasHidden = fragment19.hideProjectionCheckBox.isChecked();
                        }
                        // When every compared field is unchanged, the method returns without
                        // recording undo. Appearance images are compared through their JSON text.
                        if (themeComponent3.fontSize == selectedElement3.fontSize && themeComponent3.fontColor == selectedElement3.fontColor && themeComponent3.text.equals(selectedElement3.text) && themeComponent3.visible == selectedElement3.visible && themeComponent3.adasHidden == selectedElement3.adasHidden && fragment19.model.gson.toJson(themeComponent3.appearanceImage1).equals(fragment19.model.gson.toJson(selectedElement3.appearanceImage1)) && fragment19.model.gson.toJson(themeComponent3.appearanceImage2).equals(fragment19.model.gson.toJson(selectedElement3.appearanceImage2))) {
                            return;
                        }
                        // The undo entry is recorded before the working copy is applied. A new
                        // edit also disables redo.
                        fragment19.model.recordUndo();
                        KzbEditorModel.copyLayerState(themeComponent3, selectedElement3);
                        fragment19.model.document.commitChanges(selectedElement3);
                        fragment19.binding.preview.invalidate();
                        fragment19.overlayView.invalidate();
                        fragment19.binding.undo.setEnabled(true);
                        fragment19.binding.redo.setEnabled(false);
                        // Posting to the tree view runs deferred task 12 on a later pass of the UI
                        // thread, after the current click handling finishes.
                        fragment19.treeView.post(new EditorDeferredTask(fragment19, 12));
                        return;
                    } catch (RuntimeException e) {
                        // The catch also covers copyLayerState and commitChanges above, so any
                        // runtime failure copies the backup back onto the element and refreshes
                        // the fields.
                        KzbEditorModel.copyLayerState(themeComponent2, selectedElement3);
                        fragment19.populateProperties();
                        Toast.makeText(fragment19.requireContext(), R.string.theme_invalid, 1).show();
                        return;
                    }
                }
                return;
            case 25:
                KzbEditorDialogFragment fragment20 = this.fragment;
                fragment20.clearFieldFocus();
                KzbPreviewView kzbPreviewView4 = fragment20.binding.preview;
                ThemeBuilder2.ViewNode viewNode2 = fragment20.selectionTree.selected.node;
                HashSet hashSet2 = kzbPreviewView4.lockedKeys;
                // remove returns false when the key is absent, in which case it is added. Each
                // click therefore flips the node's membership in the locked set.
                if (!hashSet2.remove(viewNode2.instanceKey)) {
                    hashSet2.add(viewNode2.instanceKey);
                }
                kzbPreviewView4.invalidate();
                fragment20.treeView.refreshList(false);
                // The button label is taken from isHiddenNode after the change, so it follows the
                // new state.
                fragment20.lockButton.setText(fragment20.binding.preview.isHiddenNode(fragment20.selectionTree.selected.node) ? R.string.theme_unlock : R.string.theme_lock);
                fragment20.populateProperties();
                return;
            default:
                KzbEditorDialogFragment fragment21 = this.fragment;
                DiPlusTheme.ThemeComponent selectedElement4 = fragment21.getSelectedElement();
                // Clearing needs an appearance mode other than 0: mode 1 clears the first image
                // and any other mode clears the second. A locked element is skipped.
                if (selectedElement4 == null || fragment21.model.busy || fragment21.appearanceMode == 0 || selectedElement4.locked) {
                    return;
                }
                NodeTree.NodeWrapper nodeWrapper3 = fragment21.selectionTree.selected;
                if (nodeWrapper3 == null || !fragment21.binding.preview.isHiddenNode(nodeWrapper3.node)) {
                    LinkedHashSet linkedHashSet2 = new LinkedHashSet();
                    // Candidates are the selected element and every component bound to a node
                    // under the selected path, each only if it has an image for the current mode.
                    // The set keeps each component once.
                    if ((fragment21.appearanceMode == 1 ? selectedElement4.appearanceImage1 : selectedElement4.appearanceImage2) != null) {
                        linkedHashSet2.add(selectedElement4);
                    }
                    if (fragment21.selectionTree.selected != null) {
                        for (ThemeBuilder2.ViewNode viewNode3 : fragment21.model.document.getComponentIndex().nodes) {
                            DiPlusTheme.ThemeComponent themeComponent4 = viewNode3.binding;
                            if (themeComponent4 != null && viewNode3.path.startsWith(fragment21.selectionTree.selected.node.path + "/")) {
                                if ((fragment21.appearanceMode == 1 ? themeComponent4.appearanceImage1 : themeComponent4.appearanceImage2) != null) {
                                    linkedHashSet2.add(themeComponent4);
                                }
                            }
                        }
                    }
                    // With nothing to clear, no undo entry is recorded.
                    if (linkedHashSet2.isEmpty()) {
                        return;
                    }
                    // One undo entry covers the whole batch, so a single undo brings back every
                    // image cleared here.
                    fragment21.model.recordUndo();
                    Iterator it3 = linkedHashSet2.iterator();
                    while (it3.hasNext()) {
                        DiPlusTheme.ThemeComponent themeComponent5 = (DiPlusTheme.ThemeComponent) it3.next();
                        if (fragment21.appearanceMode == 1) {
                            themeComponent5.appearanceImage1 = null;
                        } else {
                            themeComponent5.appearanceImage2 = null;
                        }
                        fragment21.model.document.commitChanges(themeComponent5);
                    }
                    fragment21.populateProperties();
                    fragment21.binding.preview.invalidate();
                    fragment21.overlayView.invalidate();
                    fragment21.binding.undo.setEnabled(true);
                    fragment21.binding.redo.setEnabled(false);
                    return;
                }
                return;
        }
    }
}
