package app.theme;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

/** Tints the checkable rows of a list (and the text views inside them) with a state list. */
public final class ViewTintUtil {
    private ViewTintUtil() {
    }

    public static void tintView(View view, ColorStateList tint) {
        if (view == null || tint == null) return;
        if (view instanceof CheckedTextView) {
            CheckedTextView checked = (CheckedTextView) view;
            checked.setTextColor(tint);
            checked.setCheckMarkTintList(tint);
        } else if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            button.setTextColor(tint);
            button.setButtonTintList(tint);
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(tint);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tintView(group.getChildAt(i), tint);
            }
        }
    }
}
