package com.elreto.diplus.ui.modern.setting;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.card.MaterialCardView;

/**
 * Marks settings cards with the string resource of their title, so a settings search result can
 * find the card it names, scroll it into view and outline it.
 */
public final class SettingsSearchTargets {

    /** A card keeps its title resource as its plain tag, as ModernSettingsUtils.setViewTag and highlightTaggedView have it. */
    public static void tag(int titleRes, View card) {
        card.setTag(titleRes);
    }

    /**
     * Looks under root for the card tagged with titleRes. When found, its scroll parent is moved
     * so the card shows, and a card is outlined in color with the given stroke width. Returns
     * whether the card was found, so a caller can try again after the next layout.
     */
    public static boolean highlight(View root, int titleRes, int color, int strokeWidth) {
        if (root == null || titleRes == 0) {
            return false;
        }
        View target = find(root, titleRes);
        if (target == null) {
            return false;
        }
        int top = 0;
        View child = target;
        ViewParent parent = target.getParent();
        while (parent instanceof View) {
            top += child.getTop();
            if (parent instanceof NestedScrollView) {
                ((NestedScrollView) parent).smoothScrollTo(0, Math.max(0, top - strokeWidth * 4));
                break;
            }
            if (parent instanceof ScrollView) {
                ((ScrollView) parent).smoothScrollTo(0, Math.max(0, top - strokeWidth * 4));
                break;
            }
            child = (View) parent;
            parent = parent.getParent();
        }
        if (target instanceof MaterialCardView) {
            MaterialCardView card = (MaterialCardView) target;
            card.setStrokeColor(color);
            card.setStrokeWidth(strokeWidth);
        }
        return true;
    }

    public static View find(View view, int titleRes) {
        Object tag = view.getTag();
        if (tag instanceof Integer && (Integer) tag == titleRes) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), titleRes);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
