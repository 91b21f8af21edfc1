package app.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The modern shell's text scale: applied to the activity's configuration and to popups' views. */
public final class TypographyScaler {
    /** The scale set last (1 outside the modern shell). */
    public static volatile float fontScale = 1f;

    private TypographyScaler() {
    }

    /** Sets the font scale of the activity's resources (the system's own scale times factor). */
    @SuppressWarnings("deprecation")
    public static void setFontScale(Activity activity, float factor) {
        fontScale = factor;
        Configuration system = activity.getApplicationContext().getResources().getConfiguration();
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        float target = system.fontScale * factor;
        if (config.fontScale != target) {
            config.fontScale = target;
            activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
        }
    }

    /** dp in pixels, grown with the font scale. */
    public static int scaledDp(int dp, Context context) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return Math.round(px * fontScale);
    }

    /** Scales the text of every TextView under root once by the current font scale. */
    public static void installTypographyHook(View root) {
        float scale = fontScale;
        if (root == null || scale == 1f) return;
        scaleTree(root, scale);
    }

    private static void scaleTree(View view, float scale) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getTag(android.R.id.text1) == null) {
                text.setTag(android.R.id.text1, Boolean.TRUE);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * scale);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) scaleTree(group.getChildAt(i), scale);
        }
    }
}
