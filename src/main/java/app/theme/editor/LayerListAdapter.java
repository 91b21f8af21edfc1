/*
 * Expandable list adapter for the layer editor. The six groups are fixed and labelled through
 * LayerSearch.layerLabelIds. Each child is a layer entry from the shared groups list, which
 * LayerSearch.filterGroups refills in place as the search text changes. A child row shows a label,
 * three move buttons and a visibility checkbox, and hands clicks to separate listener objects
 * along with the adapter's callbacks, theme and list view. Row widgets are built once per recycled
 * LinearLayout and rebound on every call, so any per-entry state must be reset in getChildView.
 */
package app.theme.editor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.elreto.diplus.R;
import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.KzbLayers;
import com.elreto.diplus.display.theme.LayerGrouping;

import app.audio.CallbackDispatcher;

public final class LayerListAdapter extends BaseExpandableListAdapter {

    /**
     * One list of LayerEntry per group; getGroupCount reports 6, so this must hold at least six
     * lists.
     */
    public final java.util.ArrayList groups;
    public final android.content.Context context;
    /**
     * Base spacing unit in pixels; rows use multiples of it for padding and minimum touch height.
     */
    public final int padding;
    public final java.util.function.Function labelFunction;
    public final ExpandableListView listView;
    public final DiPlusTheme theme;
    public final java.util.function.Consumer onSelect;
    public final java.util.function.BiConsumer onToggle;
    public final LayerGrouping layers;
    public final com.google.android.material.textfield.TextInputEditText searchField;
    public final java.util.function.BiConsumer onLayerAction;

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        com.elreto.diplus.display.theme.LayerGrouping.LayerEntry layerEntry = (com.elreto.diplus.display.theme.LayerGrouping.LayerEntry) ((java.util.List) this.groups.get(groupPosition)).get(childPosition);
        android.content.Context context = this.context;
        // A recycled row is reused only when it is a LinearLayout; a new one starts empty and is
        // filled below.
        LinearLayout linearLayout = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(context);
        // Row layout: label, three move buttons, visibility checkbox
        if (linearLayout.getChildCount() == 0) {
            linearLayout.setGravity(16);
            android.widget.TextView textView = new android.widget.TextView(context);
            textView.setTextSize(15.0f);
            int i = this.padding;
            textView.setPadding(i * 2, i / 2, i, i / 2);
            textView.setMinHeight(i * 3);
            textView.setTextColor(ContextCompat.getColor(context, R.color.modern_text_primary));
            // Width 0 with weight 1 lets the label take all the space the buttons and checkbox
            // leave.
            linearLayout.addView(textView, new LinearLayout.LayoutParams(0, -2, 1.0f));
            for (int i2 = 0; i2 < 3; i2++) {
                android.widget.TextView materialButton = new com.google.android.material.button.MaterialButton(context);
                materialButton.setMinHeight(i * 3);
                linearLayout.addView(materialButton);
            }
            android.widget.TextView materialCheckBox = new com.google.android.material.checkbox.MaterialCheckBox(context);
            materialCheckBox.setText(R.string.theme_layer_show);
            materialCheckBox.setMinHeight(i * 3);
            materialCheckBox.setMinWidth(i * 3);
            linearLayout.addView(materialCheckBox);
        }
        android.widget.TextView textView2 = (android.widget.TextView) linearLayout.getChildAt(0);
        DiPlusTheme.ThemeComponent themeComponent = layerEntry.node;
        // Label source in order: the component's label function, else the layer name, else the
        // group's own label for an entry with neither.
        String strA = themeComponent != null ? (String) this.labelFunction.apply(themeComponent) : layerEntry.layer != null ? layerEntry.layer.name : context.getString(LayerSearch.layerLabelIds[groupPosition]);
        DiPlusTheme.ThemeComponent themeComponent2 = layerEntry.node;
        // An entry with neither a node nor a layer counts as visible.
        boolean z = themeComponent2 != null ? themeComponent2.visible : layerEntry.layer == null || layerEntry.layer.visible;
        textView2.setText(androidx.camera.core.f_2.a(strA).append(z ? "" : " · " + context.getString(R.string.theme_layer_hidden)).append("\n").append(layerEntry.node != null ? layerEntry.name + " · " + context.getString(R.string.theme_layer_fixed_order) : context.getString(layerEntry.layer == null ? R.string.theme_plane_fixed : R.string.theme_plane_editable)).toString());
        ExpandableListView expandableListView = this.listView;
        textView2.setOnClickListener(new PackedChildClickListener(this, expandableListView, linearLayout, groupPosition, childPosition));
        KzbLayers.LayerItem layerItem = layerEntry.layer;
        DiPlusTheme diPlusTheme = this.theme;
        // Layers sharing this entry's overlay flag; the index in that list drives the move
        // buttons. Without a layer the list is empty and the index is -1, but the buttons are
        // hidden then.
        java.util.List listFilterByFlag = layerItem == null ? java.util.Collections.emptyList() : KzbLayers.filterByFlag(diPlusTheme.layers, layerItem.isOverlay);
        int iIndexOf = listFilterByFlag.indexOf(layerEntry.layer);
        int i3 = 0;
        while (i3 < 3) {
            com.google.android.material.button.MaterialButton materialButton2 = (com.google.android.material.button.MaterialButton) linearLayout.getChildAt(i3 + 1);
            // 8 hides the buttons for entries without a layer; 0 shows them.
            materialButton2.setVisibility(layerEntry.layer == null ? 8 : 0);
            KzbLayers.LayerItem layerItem2 = layerEntry.layer;
            if (layerItem2 != null) {
                // Button 0 is up and button 1 down. Below, up is enabled while the layer is not
                // last in its list and down while it is not first: with three layers, index 2 has
                // up off and down on.
                materialButton2.setText(i3 == 0 ? R.string.theme_layer_up : i3 == 1 ? R.string.theme_layer_down : layerItem2.isOverlay ? R.string.theme_layer_to_back : R.string.theme_layer_to_front);
                // The third button moves the layer to the other side, limited to 16 layers there
                materialButton2.setEnabled(i3 == 0 ? iIndexOf < listFilterByFlag.size() - 1 : i3 != 1 ? KzbLayers.filterByFlag(diPlusTheme.layers, !layerEntry.layer.isOverlay).size() < 16 : iIndexOf > 0);
                materialButton2.setContentDescription(strA + " · " + ((Object) materialButton2.getText()));
                // A fresh listener is bound on every call so a recycled button acts on the current
                // entry and button index.
                materialButton2.setOnClickListener(new PresetClickListener(this, i3, this.onSelect, layerEntry, this.onToggle, this.theme, this.layers, this.groups, this.searchField, this.labelFunction, this.listView));
            }
            i3++;
        }
        com.google.android.material.checkbox.MaterialCheckBox materialCheckBox2 = (com.google.android.material.checkbox.MaterialCheckBox) linearLayout.getChildAt(4);
        // The old listener is removed before setChecked so rebinding a recycled row does not fire
        // a change for the previous entry.
        materialCheckBox2.setOnCheckedChangeListener(null);
        materialCheckBox2.setVisibility((layerEntry.layer != null || layerEntry.node != null) ? 0 : 8);
        // Layers can always be toggled; components only when not locked.
        materialCheckBox2.setEnabled(layerEntry.layer != null || (layerEntry.node != null && !layerEntry.node.locked));
        materialCheckBox2.setChecked(z);
        materialCheckBox2.setContentDescription(strA + " · " + context.getString(R.string.theme_layer_show));
        materialCheckBox2.setOnCheckedChangeListener(new LayerCheckListener(this, this.onLayerAction, layerEntry));
        return linearLayout;
    }

    public LayerListAdapter(java.util.ArrayList arrayList, android.content.Context context, int i, ThemeEditorFunction themeEditorFunction, ExpandableListView expandableListView, DiPlusTheme diPlusTheme, CallbackDispatcher callbackDispatcher, ThemeToggleConsumer themeToggleConsumer, LayerGrouping layerGrouping, com.google.android.material.textfield.TextInputEditText textInputEditText, ThemeToggleConsumer themeToggleConsumer2) {
        this.groups = arrayList;
        this.context = context;
        this.padding = i;
        this.labelFunction = themeEditorFunction;
        this.listView = expandableListView;
        this.theme = diPlusTheme;
        this.onSelect = callbackDispatcher;
        this.onToggle = themeToggleConsumer;
        this.layers = layerGrouping;
        this.searchField = textInputEditText;
        this.onLayerAction = themeToggleConsumer2;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return ((java.util.List) this.groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds is false, so ids are not tied to entries;
        // filtering changes what each position holds.
        return childPosition;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        return ((java.util.List) this.groups.get(groupPosition)).size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        // Fixed to the six labels in LayerSearch.layerLabelIds, whatever the size of groups.
        return 6;
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        android.content.Context context = this.context;
        android.widget.TextView textView = convertView instanceof android.widget.TextView ? (android.widget.TextView) convertView : new android.widget.TextView(context);
        // The count comes from getChildrenCount, so headers show filtered counts while a search is
        // active.
        textView.setText(context.getString(R.string.theme_plane_count, context.getString(LayerSearch.layerLabelIds[groupPosition]), Integer.valueOf(getChildrenCount(groupPosition))));
        int i = this.padding;
        textView.setPadding(i * 3, i, i, i);
        textView.setTextSize(18.0f);
        textView.setTextColor(ContextCompat.getColor(context, R.color.modern_text_primary));
        return textView;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
