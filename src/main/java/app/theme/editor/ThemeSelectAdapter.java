/*
 * Backs an expandable list of checkboxes. Each group is the bucket in themeData for one id from
 * groupIds, and each child is an item whose checkbox mirrors item.enabled. A group row shows the
 * group name, how many items are enabled and a checkbox for the whole group. Checkbox changes go
 * to a ThemeCheckListener carrying onChecked, and every lookup goes through groupIds, so its order
 * sets group positions.
 */
package app.theme.editor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.elreto.diplus.R;
import com.elreto.diplus.display.theme.ItemTreeBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public final class ThemeSelectAdapter extends BaseExpandableListAdapter {

    /**
     * Maps group positions to ids. Each id indexes both the bucket in themeData and
     * ThemeNameIds.themeNameResIds.
     */
    public final ArrayList<Integer> groupIds;
    public final ItemTreeBuilder themeData;
    public final Context context;
    /**
     * Base spacing unit. Row heights, widths and insets are multiples or halves of it.
     */
    public final int padding;
    public final ExpandableListView listView;
    public final Consumer onChecked;
    public final Function labelFormatter;

    public ThemeSelectAdapter(ArrayList<Integer> groupIds, ItemTreeBuilder themeData, Context context, int padding, ExpandableListView listView, ThemeEditorConsumer onChecked, ThemeEditorFunction labelFormatter)
    {
        this.groupIds = groupIds;
        this.themeData = themeData;
        this.context = context;
        this.padding = padding;
        this.listView = listView;
        this.onChecked = onChecked;
        this.labelFormatter = labelFormatter;
    }

    @Override
    public final Object getChild(int groupPos, int childPos)
    {
        return this.themeData.buckets.get(this.groupIds.get(groupPos)).get(childPos);
    }

    @Override
    public final long getChildId(int groupPos, int childPos)
    {
        // Child ids are just positions, which fits hasStableIds returning false.
        return (long) childPos;
    }

    @Override
    public final View getChildView(int groupPos, final int childPos, boolean isLastChild, View convertView, ViewGroup parent)
    {
        ItemTreeBuilder.Item item = this.themeData.buckets.get(this.groupIds.get(groupPos)).get(childPos);
        // Only a MaterialCheckBox is reused. Any other recycled view is replaced with a new box.
        MaterialCheckBox box = convertView instanceof MaterialCheckBox ? (MaterialCheckBox)convertView : new MaterialCheckBox(this.context);

        box.setPadding(this.padding * 3, 0, this.padding, 0);
        box.setMinHeight(this.padding * 3);
        // Detach the old listener so recycling the view does not fire it
        box.setOnCheckedChangeListener(null);
        box.setText((CharSequence) this.labelFormatter.apply(item.source));
        box.setChecked(item.enabled);
        // The listener is rebuilt on every bind, so it always holds the item now shown in this
        // row.
        box.setOnCheckedChangeListener(new ThemeCheckListener(this, this.themeData, item, this.onChecked, 1));

        return box;
    }

    @Override
    public final int getChildrenCount(int groupPos)
    {
        return this.themeData.buckets.get(this.groupIds.get(groupPos)).size();
    }

    @Override
    public final Object getGroup(int groupPos)
    {
        return this.themeData.buckets.get(this.groupIds.get(groupPos));
    }

    @Override
    public final int getGroupCount()
    {
        return this.groupIds.size();
    }

    @Override
    public final long getGroupId(int groupPos)
    {
        return (long) this.groupIds.get(groupPos).intValue();
    }

    @Override
    public final View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent)
    {
        Context ctx = this.context;
        LinearLayout layout;

        // A recycled LinearLayout keeps its label and checkbox, so the setup below runs only for a
        // fresh layout.
        if(convertView instanceof LinearLayout) {
            layout = (LinearLayout)convertView;
        }
        else {
            layout = new LinearLayout(ctx);

        }

        // Build the row once: a title on the left and a "select all" checkbox on the right
        if(layout.getChildCount() == 0) {
            // Gravity 16 is Gravity.CENTER_VERTICAL, which centres the label and checkbox
            // vertically in the row.
            layout.setGravity(16);

            TextView label = new TextView(ctx);
            label.setTextSize(16f);
            label.setTextColor(ContextCompat.getColor(ctx, R.color.modern_text_primary));
            label.setPadding(this.padding * 2, this.padding / 2, this.padding / 2, this.padding / 2);
            // Width 0 with weight 1 makes the label take all space left by the checkbox. -2 is
            // WRAP_CONTENT height.
            layout.addView(label, new LinearLayout.LayoutParams(0, -2, 1f));

            MaterialCheckBox checkBox = new MaterialCheckBox(ctx);
            checkBox.setMinHeight(this.padding * 3);
            checkBox.setMinWidth(this.padding * 3);
            layout.addView(checkBox);
        }

        int groupId = this.groupIds.get(groupPos);
        List<ItemTreeBuilder.Item> items = this.themeData.buckets.get(groupId);
        // For a group of five items with three enabled, the label gets 3 and 5, and the group box
        // stays unchecked.
        int checkedCount = 0;

        for(ItemTreeBuilder.Item item : items) {
            if(item.enabled) {
                ++checkedCount;
            }
        }

        ((TextView) layout.getChildAt(0)).setText(ctx.getString(R.string.theme_preview_group_count, ctx.getString(ThemeNameIds.themeNameResIds[groupId]), checkedCount, items.size()));
        layout.getChildAt(0).setOnClickListener(new androidx.navigation.c_2(groupPos, 4, this.listView));

        MaterialCheckBox groupBox = (MaterialCheckBox) layout.getChildAt(1);

        // The old listener is removed first so that setChecked during rebinding does not trigger a
        // bulk change.
        groupBox.setOnCheckedChangeListener(null);
        // The box is checked only when every item is enabled. An empty group gives 0 == 0 and
        // shows as checked.
        groupBox.setChecked(checkedCount == items.size());
        groupBox.setContentDescription(ctx.getString(ThemeNameIds.themeNameResIds[groupId]) + " · " + ctx.getString(R.string.theme_preview_select_group));
        // The group listener gets the whole bucket list, so one toggle can act on every item in
        // the group.
        groupBox.setOnCheckedChangeListener(new ThemeCheckListener(this, items, this.themeData, this.onChecked));

        return layout;
    }

    @Override
    public final boolean hasStableIds()
    {
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPos, int childPos)
    {
        // Every child reports itself selectable.
        return true;
    }
}
