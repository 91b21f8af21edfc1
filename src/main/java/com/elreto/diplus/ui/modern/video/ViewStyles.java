/*
 * Gives a popup row a rounded background that tints when the row is pressed or focused, and a
 * click listener built from the popup window and the action task.
 */
package com.elreto.diplus.ui.modern.video;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import app.video.popup.VideoActionTask;

public final class ViewStyles {

    public static void applyRippleBackground(TextView view, int color, PopupWindow window, VideoActionTask task) {
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first matching entry, so pressed (alpha 72) must come
        // before focused (alpha 48), and the empty state set must come last.
        background.addState(new int[]{android.R.attr.state_pressed}, createRoundedBackground(ColorUtils.setAlphaComponent(color, 72), view));
        background.addState(new int[]{android.R.attr.state_focused}, createRoundedBackground(ColorUtils.setAlphaComponent(color, 48), view));
        background.addState(new int[0], createRoundedBackground(Color.TRANSPARENT, view));
        view.setBackground(background);
        view.setOnClickListener(new com.google.android.material.snackbar.a(15, window, task));
    }

    public static GradientDrawable createRoundedBackground(int color, View view) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // The corner radius is 12dp; at density 3.0 that is 36 px.
        background.setCornerRadius(12.0F * view.getResources().getDisplayMetrics().density);
        return background;
    }

    public interface Callback {}
}
