/*
 * Handles the select and show/hide buttons in the layer list. It applies the action and then
 * rebuilds the two layer groups from the theme's current layers. It reapplies the search text and
 * redraws the list. After a selection it expands the group that holds the chosen layer.
 */
package app.theme.editor;

import android.view.View;
import android.widget.ExpandableListView;

import com.google.android.material.textfield.TextInputEditText;
import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.KzbLayers;
import com.elreto.diplus.display.theme.LayerGrouping;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Applies a layer action, rebuilds the two layer groups and refreshes the list.
 */
public final class PresetClickListener implements View.OnClickListener {
    public final LayerListAdapter owner;
    /**
     * 2 selects the layer through onSelect, 0 toggles it on, and any other value toggles it off.
     */
    public final int mode;
    public final Consumer onSelect;
    public final LayerGrouping.LayerEntry layer;
    public final BiConsumer onToggle;
    public final DiPlusTheme themeState;
    public final LayerGrouping themeData;
    public final ArrayList groups;
    public final TextInputEditText input;
    public final Function transform;
    public final ExpandableListView list;

    public PresetClickListener(LayerListAdapter owner, int mode, Consumer onSelect,
            LayerGrouping.LayerEntry layer, BiConsumer onToggle, DiPlusTheme themeState,
            LayerGrouping themeData, ArrayList groups, TextInputEditText input, Function transform,
            ExpandableListView list) {
        this.onSelect = onSelect;
        this.layer = layer;
        this.onToggle = onToggle;
        this.themeState = themeState;
        this.themeData = themeData;
        this.groups = groups;
        this.input = input;
        this.list = list;
        this.mode = mode;
        this.owner = owner;
        this.transform = transform;
    }

    @Override
    public final void onClick(View view) {
        this.owner.getClass();
        LayerGrouping.LayerEntry entry = this.layer;
        int action = this.mode;
        KzbLayers.LayerItem layerItem = entry.layer;
        if (action == 2) {
            this.onSelect.accept(layerItem);
        } else {
            Boolean toggleState = action == 0;
            this.onToggle.accept(layerItem, toggleState);
        }
        // Group index 1 holds layers where the flag is true and index 3 where it is false; both
        // are cleared and refilled so they match the layers after the action.
        for (boolean isOverlay : new boolean[] { true, false }) {
            List groupList = (List) this.themeData.groups.get(isOverlay ? 1 : 3);
            groupList.clear();
            ArrayList<KzbLayers.LayerItem> filtered = KzbLayers.filterByFlag(this.themeState.layers, isOverlay);
            // The filtered list is walked from its end, so entries appear in reverse of their
            // theme order.
            int idx = filtered.size() - 1;
            while (idx >= 0) {
                LayerGrouping.LayerEntry e = new LayerGrouping.LayerEntry();
                KzbLayers.LayerItem layer_ = filtered.get(idx);
                e.layer = layer_;
                e.name = layer_.name;
                groupList.add(e);
                idx--;
            }
        }
        String filter = input.getText().toString();
        // The groups are rebuilt without the filter, so the current search text is applied again
        // to keep the visible list consistent.
        LayerSearch.filterGroups(this.themeData, groups, filter, transform);
        this.owner.notifyDataSetChanged();
        if (action == 2) {
            // Chooses the same group index as the rebuild above: 1 when the layer's isOverlay is
            // true, 3 otherwise.
            int expandGroup = !this.layer.layer.isOverlay ? 3 : 1;
            list.expandGroup(expandGroup);
        }
    }
}
