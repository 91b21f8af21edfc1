package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.elreto.diplus.R;
import com.google.android.material.button.MaterialButton;

/** The modern UI's accent colours per theme and the styling of its tabs, chips and text buttons. */
public final class ModernStyles {
    public static final int ACCENT_BLUE = 0xFF2F7BF6;
    public static final int ACCENT_ORANGE = 0xFFF57C1F;
    public static final int ACCENT_PURPLE = 0xFF8E5CF0;
    public static final int ACCENT_GREEN = 0xFF1FA463;
    /** Text on a filled accent background. */
    public static final int ON_ACCENT = Color.WHITE;

    private ModernStyles() {
    }

    public static int accentColorFor(Context context, String theme) {
        switch (ModernPrefs.normalizeTheme(theme)) {
            case "orange":
                return ACCENT_ORANGE;
            case "purple":
                return ACCENT_PURPLE;
            case "green":
                return ACCENT_GREEN;
            default:
                return ACCENT_BLUE;
        }
    }

    /** The accent colour of the chosen theme. */
    public static int accentColor(Context context) {
        return accentColorFor(context, ModernPrefs.getUiTheme(context));
    }

    public static int getAccentColor(Context context) {
        return accentColor(context);
    }

    public static int resolveAccentColor(Context context) {
        return accentColor(context);
    }

    /** The dialog theme overlay of the modern UI. */
    public static int themeOverlayRes(Context context) {
        return R.style.ThemeOverlay_DiPlus_ModernSettingsDialog;
    }

    public static int getThemeOverlayRes(Context context) {
        return themeOverlayRes(context);
    }

    public static int getDialogTheme(Context context) {
        return themeOverlayRes(context);
    }

    /** color with its alpha replaced (0-255). */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((Math.max(0, Math.min(255, alpha))) << 24);
    }

    static float dp(View view, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, view.getResources().getDisplayMetrics());
    }

    /** A rounded rectangle filled with fill and a 1 dp stroke, radius in dp. */
    public static Drawable createStrokeBackground(View view, int fill, int stroke, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dp(view, radiusDp));
        drawable.setColor(fill);
        drawable.setStroke(Math.max(1, Math.round(dp(view, 1))), stroke);
        return drawable;
    }

    /** A tab: accent text, with a light accent fill while selected. */
    public static void styleTextTab(TextView view, int accent, boolean selected) {
        view.setTextColor(accent);
        if (view instanceof MaterialButton) {
            MaterialButton button = (MaterialButton) view;
            button.setBackgroundTintList(ColorStateList.valueOf(selected ? withAlpha(accent, 40) : Color.TRANSPARENT));
            button.setRippleColor(ColorStateList.valueOf(withAlpha(accent, 32)));
            button.setStrokeWidth(0);
        } else {
            view.setBackground(selected ? createStrokeBackground(view, withAlpha(accent, 40), withAlpha(accent, 40), 16) : null);
        }
    }

    /** A chip: filled accent with white text while selected, outlined accent otherwise. */
    public static void styleChip(TextView view, int accent, boolean selected) {
        view.setTextColor(selected ? ON_ACCENT : accent);
        view.setBackground(createStrokeBackground(view, selected ? accent : withAlpha(accent, 20), accent, 14));
    }

    /** A text option button: accent text and stroke, filled lightly while checked. */
    public static void styleTextOption(MaterialButton button, int accent, boolean checked) {
        button.setTextColor(accent);
        button.setStrokeColor(ColorStateList.valueOf(checked ? accent : withAlpha(accent, 80)));
        button.setStrokeWidth(Math.max(1, Math.round(dp(button, 1))));
        button.setBackgroundTintList(ColorStateList.valueOf(checked ? withAlpha(accent, 40) : Color.TRANSPARENT));
        button.setRippleColor(ColorStateList.valueOf(withAlpha(accent, 32)));
    }

    /** The primary text action: accent text, accent fill with white text while active. */
    public static void applyPrimaryTextActionStyle(TextView view, int accent, boolean active) {
        view.setTextColor(active ? ON_ACCENT : accent);
        if (view instanceof MaterialButton) {
            MaterialButton button = (MaterialButton) view;
            button.setBackgroundTintList(ColorStateList.valueOf(active ? accent : Color.TRANSPARENT));
            button.setRippleColor(ColorStateList.valueOf(withAlpha(accent, 32)));
        } else {
            view.setBackground(active ? createStrokeBackground(view, accent, accent, 16) : null);
        }
    }
}
