/*
 * Finishes setting up a dialog once it is shown, doing a different job for each kind. Kind 0 sizes
 * an automation dialog and hides the keyboard. Kind 1 clears a card dialog's background and
 * focuses the card. Kind 3 gives a dimmed fixed-width window, and kind 2 gives accent-coloured
 * buttons and list tinting. Other kinds install custom handlers on the positive and neutral
 * buttons. Each branch casts view and target to the types its kind expects, so the constructor
 * arguments must match the kind.
 */
package com.elreto.diplus.ui.modern.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.theme.TintOnScrollListener;
import app.theme.TypographyScaler;
import app.theme.editor.BooleanClickListener;
import app.theme.editor.MapRegionConsumer;
import app.handlers.DispatchTask;
import com.google.android.material.card.MaterialCardView;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.ui.modern.usage.ModernVehicleDataFragment;

import java.util.function.Consumer;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final KeyEvent.Callback view;
    public final Object target;
    public final int kind;

    /**
     * Fixes kind 4, which no case names, so it runs the default branch that rebinds the positive
     * and neutral buttons.
     */
    public DialogShowListener(AlertDialog view, MapRegionConsumer target) {
        this.kind = 4;
        this.view = view;
        this.target = target;
    }

    public DialogShowListener(View.OnCreateContextMenuListener target,
            KeyEvent.Callback view, int kind) {
        this.kind = kind;
        this.target = target;
        this.view = view;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        int kind = this.kind;
        KeyEvent.Callback view = this.view;
        Object target = this.target;
        switch (kind) {
        case 0: {
            ModernAutomationSettingsDialogFragment
            fragment
                    = (ModernAutomationSettingsDialogFragment) target;
            AlertDialog
            dialog
                    = (AlertDialog) view;
            // Width is 78% of the screen, capped at dpToPx(900); on a 1920-pixel-wide screen that
            // is 1497 pixels unless dpToPx(900) is smaller. Height -2 is WRAP_CONTENT, and soft
            // input mode 3 keeps the keyboard hidden when the dialog opens.
            Window window = dialog.getWindow();
            if (window != null) {
                DisplayMetrics displayMetrics
                        = fragment.getResources().getDisplayMetrics();
                int width
                        = (int) (displayMetrics.widthPixels * 0.78f);
                window.setLayout(
                        Math.min(fragment.dpToPx(900),
                                width),
                        -2);
                window.setSoftInputMode(3);
            }
            return;
        }
        case 1: {
            Dialog dialog
                    = (Dialog) target;
            MaterialCardView materialCardView
                    = (MaterialCardView) view;
            Window window
                    = dialog.getWindow();
            if (window != null) {
                // Clears the window background so only the card's own shape and colour show.
                window.setBackgroundDrawableResource(
                        android.R.color.transparent);
                window.setSoftInputMode(3);
            }
            materialCardView
                    .requestFocus();
            return;
        }
        default: {
            AlertDialog
            dialog
                    = (AlertDialog) view;
            // Setting a listener on the button itself replaces the dialog's built-in handler, so
            // pressing it no longer dismisses the dialog automatically. Both buttons share the
            // consumer through BooleanClickListener: 0 for positive (-1) and 1 for neutral (-3).
            Consumer consumer
                    = (Consumer) target;
            dialog
                    .getButton(-1)
                    .setOnClickListener(
                            new BooleanClickListener(
                                    0, consumer));
            dialog
                    .getButton(-3)
                    .setOnClickListener(
                            new BooleanClickListener(
                                    1, consumer));
            return;
        }
        case 3: {
            NaviActivity
            activity
                    = (NaviActivity) target;
            Window window
                    = ((Dialog) view).getWindow();
            if (window != null) {
                // A transparent background, dim amount 0.72 and flag 2 (FLAG_DIM_BEHIND) darken
                // the screen behind the dialog. Width is 420 dp scaled against the activity, and
                // height wraps content.
                window.setBackgroundDrawable(
                        new ColorDrawable(0));
                window.setDimAmount(0.72f);
                window.addFlags(2);
                window.setLayout(
                        TypographyScaler.scaledDp(420,
                                activity),
                        -2);
            }
            return;
        }
        case 2: {
            ModernVehicleDataFragment
            fragment
                    = (ModernVehicleDataFragment) target;
            AlertDialog
            dialog
                    = (AlertDialog) view;
            // Buttons -1, -2 and -3 are positive, negative and neutral; any of them may be absent,
            // hence the null checks.
            int accentColor
                    = fragment.accentColor;
            Button
            button
                    = dialog.getButton(-1);
            if (button != null) {
                button.setTextColor(accentColor);
            }
            Button
            button2
                    = dialog.getButton(-2);
            if (button2 != null) {
                button2.setTextColor(accentColor);
            }
            Button
            button3
                    = dialog.getButton(-3);
            if (button3 != null) {
                button3.setTextColor(accentColor);
            }
            ListView
            listView
                    = dialog.getListView();
            if (listView != null) {
                int color
                        = ContextCompat.getColor(
                        dialog.getContext(), R.color.modern_text_secondary);
                // Checked rows get the accent colour and every other state gets the secondary text
                // colour; the empty state array matches any state, so it must come last.
                ColorStateList
                colorStateList
                        = new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_checked},
                                new int[0]
                        },
                        new int[]{accentColor, color});
                // The scroll listener applies the colours as the list scrolls, and the same
                // colours also go to a task posted to run on the list's thread after the current
                // work.
                listView.setOnScrollListener(
                        new TintOnScrollListener(colorStateList));
                listView.post(
                        new DispatchTask(
                                3, listView, colorStateList));
            }
            return;
        }
        }

    }

}
