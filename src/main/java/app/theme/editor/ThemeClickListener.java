/*
 * Handles two click actions chosen by kind. Kind 0 expects a one-slot dialog array, a Context, the
 * preview view and an anchor view. It opens a non-dimming dialog pinned over the anchor, where
 * simulated speed, power, battery, mileage and fuel values are edited on a working copy of the
 * preview state. Every other kind expects the item model, the select adapter, the tree view and a
 * consumer, and it sets every item back to enabled.
 */
package app.theme.editor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elreto.diplus.R;
import com.elreto.diplus.display.theme.ItemTreeBuilder;
import com.elreto.diplus.display.theme.RenderSettings;
import com.elreto.diplus.ui.theme.KzbPreviewView;


import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class ThemeClickListener implements View.OnClickListener {
    public final int kind;
    public final Object payload, context, callback;
    public final View view;

    @Override public final void onClick(View anchor) {
      switch (kind) {
            case 0: {
                AlertDialog[] dialogHolder = (AlertDialog[]) payload;
                Context context = (Context) this.context;
                KzbPreviewView previewView = (KzbPreviewView) view;
                View anchorView = (View) callback;
                // The one-slot array is shared across clicks, so a repeat click does nothing while
                // the dialog it holds is still showing.
                Dialog current = dialogHolder[0];
                if (current != null && current.isShowing()) return;

                // Two copies are taken. initialState stays untouched for the dismiss listener, and
                // previewState is the copy handed to every input's consumer.
                RenderSettings initialState = previewView.previewState.copy();
                RenderSettings previewState = initialState.copy();
                boolean[] cancelled = {false};
                LinearLayout panel = new LinearLayout(context);
                panel.setOrientation(LinearLayout.VERTICAL);
                // 16dp converted to pixels, for example 32px at density 2.0.
                int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
                panel.setPadding(pad, 0, pad, 0);

                // Only the two text inputs are collected here and passed to the OK button's
                // listener; the spinners and seek bars are not in this list.
                ArrayList dialogInputs = new ArrayList<>();
                dialogInputs.add(ThemeViewBuilder.addTextInput(context, panel, R.string.theme_sim_speed, previewState.speedValue, 0, new PreviewIntConsumer(previewState, previewView, 0)));
                dialogInputs.add(ThemeViewBuilder.addTextInput(context, panel, R.string.theme_sim_power, previewState.defaultValue, -999, new PreviewIntConsumer(previewState, previewView, 1)));
                // The battery spinner starts on index 0 when previewState.enabled is true and on
                // index 1 otherwise.
                ThemeViewBuilder.addSpinner(context, panel, R.string.theme_sim_battery, new int[] {R.string.theme_sim_percentage, R.string.theme_sim_range}, previewState.enabled ? 0 : 1, new PreviewStateIntConsumer(previewState, previewView, 0));
                ThemeViewBuilder.addSpinner(context, panel, R.string.theme_sim_mileage, new int[] {R.string.theme_sim_total, R.string.theme_sim_trip_a, R.string.theme_sim_trip_b, R.string.theme_sim_ev, R.string.theme_sim_hev}, previewState.offset, new PreviewStateIntConsumer(previewState, previewView, 1));
                ThemeViewBuilder.addSeekBar(context, panel, R.string.theme_sim_battery_level, previewState.dpi, new PreviewStateIntConsumer(previewState, previewView, 2));
                ThemeViewBuilder.addSeekBar(context, panel, R.string.theme_sim_fuel_level, previewState.size, new PreviewStateIntConsumer(previewState, previewView, 3));
                TextView note = new TextView(context);
                note.setText(R.string.theme_sim_note);
                panel.addView(note);

                ScrollView scroll = new ScrollView(context);
                scroll.addView(panel);
                AlertDialog dialog = new MaterialAlertDialogBuilder(context)
                        .setTitle(R.string.theme_sim_state)
                        .setView(scroll)
                        .setPositiveButton(android.R.string.ok, null)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                dialog.setOnDismissListener(new DismissPreviewListener(cancelled, previewView, initialState));
                dialog.show();
                // The listener is attached after show() because AlertDialog hands out its buttons
                // only once shown. Setting it directly also replaces the button's default
                // dismiss-on-click.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new AppearanceOptionListener(dialogInputs, 4, cancelled, dialog));

                Window window = dialog.getWindow();
                if (window != null) {
                    int[] anchorLocation = new int[2];
                    anchorView.getLocationOnScreen(anchorLocation);
                    Rect visibleFrame = new Rect();
                    anchorView.getWindowVisibleDisplayFrame(visibleFrame);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window.setGravity(Gravity.TOP | Gravity.LEFT);
                    WindowManager.LayoutParams attrs = window.getAttributes();
                    // The window sits at the anchor's position relative to the visible frame,
                    // clamped at zero. For example, an anchor at screen (100, 250) with the frame
                    // top at 50 gives x 100, y 200.
                    attrs.x = Math.max(0, anchorLocation[0] - visibleFrame.left);
                    attrs.y = Math.max(0, anchorLocation[1] - visibleFrame.top);
                    window.setAttributes(attrs);
                    // Width is the larger of the anchor's width and 320dp, capped at the frame
                    // width. A 400px anchor at density 2.0 in a 1080px frame gives min(1080,
                    // max(400, 640)) = 640. Height matches the anchor.
                    window.setLayout(Math.min(visibleFrame.width(), Math.max(anchorView.getWidth(), Math.round(320 * context.getResources().getDisplayMetrics().density))), anchorView.getHeight());
                }
                // The dialog is stored only after show, so a later click finds it and is ignored
                // while it is showing.
                dialogHolder[0] = dialog;
                break;
            }
// Every other kind enables all items in every bucket, refreshes both views, then reports the new
// hidden keys.
default: {
                ItemTreeBuilder model = (ItemTreeBuilder) payload;
                ThemeSelectAdapter itemAdapter = (ThemeSelectAdapter) context;
                LayerListView treeView = (LayerListView) view;
                Consumer callback = (Consumer) this.callback;
                for (List<ItemTreeBuilder.Item> items : model.buckets) {
                    // The field is written directly rather than through
                    // ItemTreeBuilder.setEnabled, so nothing that method does is applied here.
                    for (ItemTreeBuilder.Item item : items) item.enabled = true;
                }
                itemAdapter.notifyDataSetChanged();
                treeView.refresh();
                callback.accept(model.collectHiddenKeys());
            }
        }
    }

    public ThemeClickListener(Object payload, Object context, View view, Object callback, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.context = context;
        this.view = view;
        this.callback = callback;
    }
}
