/*
 * Helpers for settings search: tagging section views with an int id, packing search arguments into
 * a Bundle, and scrolling to a tagged view while briefly outlining it if it is a card.
 */
package com.elreto.diplus.ui.modern.setting;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.card.MaterialCardView;
import app.camera.encoder.DispatchTask;

public final class ModernSettingsUtils {

    public static boolean highlightTaggedView(final LinearLayout linearLayout, final int n, final int n2, final int n3) {
        // An id of 0 means no target, matching setViewTag, which never tags with 0. A missing view
        // also returns false.
        if (linearLayout != null && n != 0) {
            // The lookup compares with equals on the boxed Integer, so it finds tags stored by
            // setViewTag.
            final View viewWithTag = linearLayout.findViewWithTag(n);
            if (viewWithTag == null) {
                return false;
            }
            final Rect rect = new Rect();
            viewWithTag.getDrawingRect(rect);
            viewWithTag.requestRectangleOnScreen(rect, true);
            if (viewWithTag instanceof MaterialCardView) {
                final MaterialCardView materialCardView = (MaterialCardView)viewWithTag;
                final int strokeColor = materialCardView.getStrokeColor();
                final int strokeWidth = materialCardView.getStrokeWidth();
                materialCardView.setStrokeColor(n2);
                materialCardView.setStrokeWidth(n3);
                // Posts a DispatchTask carrying the original stroke color and width, to run 1600
                // ms later. A view that is not a card is only scrolled into view, yet true is
                // still returned.
                materialCardView.postDelayed(new DispatchTask(strokeColor, strokeWidth, 3, materialCardView), 1600L);
            }
            return true;
        }
        return false;
    }

    public static void setViewTag(final int n, final View view) {
        if (n != 0) {
            view.setTag(Integer.valueOf(n));
        }
    }

    public static Bundle buildSearchArguments(final String s, final int n, final int n2, final boolean b) {
        final Bundle bundle = new Bundle();
        bundle.putString("settingsSearchScope", s);
        bundle.putInt("settingsSearchSection", n);
        bundle.putInt("settingsSearchTargetTitle", n2);
        bundle.putBoolean("settingsSearchAdvanced", b);
        return bundle;
    }

}
