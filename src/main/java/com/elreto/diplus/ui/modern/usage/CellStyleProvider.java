/*
 * Picks the background drawable and text colour for a battery cell tile from two codes. ramState
 * takes priority: 2 gives the danger style and 1 gives the warning style, whatever the flag is.
 * Otherwise the flag decides: -1 is unread, 1 lowest, 2 highest, 3 both, and any other value gives
 * the normal style. For example, styleFor(3, 1) returns the warning style, not the "both" style. A
 * new CellStyle is created on each call.
 */
package com.elreto.diplus.ui.modern.usage;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.elreto.diplus.R;

public final class CellStyleProvider {

    public static final class CellStyle {

        @DrawableRes public final int iconRes;
        @ColorRes public final int colorRes;

        public CellStyle(@DrawableRes int iconRes, @ColorRes int colorRes) {
            this.iconRes = iconRes;
            this.colorRes = colorRes;
        }
    }

    public static CellStyle styleFor(int flag, int ramState) {
        if (ramState == 2) {
            return new CellStyle(R.drawable.bg_battery_metric_danger, R.color.battery_metric_danger_text);
        }
        if (ramState == 1) {
            return new CellStyle(R.drawable.bg_battery_metric_warning, R.color.battery_metric_warning_text);
        }
        if (flag == -1) {
            return new CellStyle(R.drawable.bg_battery_cell_unread, R.color.modern_text_secondary);
        }
        switch (flag) {
            case 1:
                return new CellStyle(R.drawable.bg_battery_cell_lowest, R.color.battery_cell_lowest_text);
            case 2:
                return new CellStyle(R.drawable.bg_battery_cell_highest, R.color.battery_cell_highest_text);
            case 3:
                return new CellStyle(R.drawable.bg_battery_cell_both, R.color.battery_cell_both_text);
            default:
                return new CellStyle(R.drawable.bg_battery_cell_normal, R.color.battery_cell_normal_text);
        }
    }
}
