/*
 * Lays buttons out in a TableLayout two to a row, appending to the last row while it has room and
 * otherwise opening a new full-width row. Every added button gets wrap-content size with weight 1,
 * so buttons in the same row share the row's spare width equally.
 */
package app.handlers;

import android.content.Context;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

public final class ButtonTableUtil {
    public static void addButton(TableLayout table, Button button) {
        Context context = table.getContext();
        int childCount = table.getChildCount();
        TableRow row;
        // A row holds at most two buttons; otherwise a new row is started.
        if (childCount != 0) {
            // The cast requires every child of the table to be a TableRow.
            row = (TableRow) table.getChildAt(childCount - 1);
            if (row.getChildCount() < 2) {
                fitButtonLayout(button);
                row.addView(button);
                return;
            }
        }

        row = createRow(context);
        fitButtonLayout(button);
        row.addView(button);
        table.addView(row);
    }

    public static TableRow createRow(Context context) {
        TableRow row = new TableRow(context);
        // -1 is MATCH_PARENT and -2 WRAP_CONTENT, so the row spans the table's width and is as
        // tall as its buttons.
        row.setLayoutParams(new TableRow.LayoutParams(-1, -2));
        return row;
    }

    public static void fitButtonLayout(Button button) {
        TableRow.LayoutParams layoutParams;
        // Existing TableRow params are edited in place, which keeps their other fields such as
        // margins; params of any other type are replaced.
        if (button.getLayoutParams() instanceof TableRow.LayoutParams) {
            layoutParams = (TableRow.LayoutParams) button.getLayoutParams();
            layoutParams.width = -2;
            layoutParams.height = -2;
            layoutParams.weight = 1.0F;
        } else {
            layoutParams = new TableRow.LayoutParams(-2, -2, 1.0F);
            button.setLayoutParams(layoutParams);
        }

    }
}
