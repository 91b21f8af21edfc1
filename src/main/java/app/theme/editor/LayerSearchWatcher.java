/*
 * Text watcher for the layer search field: every change refilters into the same groups list the
 * adapter displays, notifies the adapter, and expands all six groups while the query is non-empty.
 */
package app.theme.editor;

import android.widget.ExpandableListView;

public final class LayerSearchWatcher implements android.text.TextWatcher {

    public final com.elreto.diplus.display.theme.LayerGrouping layers;
    public final java.util.ArrayList groups;
    public final java.util.function.Function labelFunction;
    public final LayerListAdapter adapter;
    public final ExpandableListView listView;

    public LayerSearchWatcher(com.elreto.diplus.display.theme.LayerGrouping layerGrouping, java.util.ArrayList arrayList, ThemeEditorFunction themeEditorFunction, LayerListAdapter layerListAdapter, ExpandableListView expandableListView) {
        this.layers = layerGrouping;
        this.groups = arrayList;
        this.labelFunction = themeEditorFunction;
        this.adapter = layerListAdapter;
        this.listView = expandableListView;
    }

    @Override
    public final void afterTextChanged(android.text.Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        String string = charSequence.toString();
        // groups is modified in place, so the adapter must share this exact list for the refresh
        // to show the result.
        LayerSearch.filterGroups(this.layers, this.groups, string, this.labelFunction);
        this.adapter.notifyDataSetChanged();
        // Clearing the query shows every entry again but leaves groups expanded or collapsed as
        // they were.
        if (string.isEmpty()) {
            return;
        }
        // Show all matches while a query is active
        for (int i4 = 0; i4 < 6; i4++) {
            this.listView.expandGroup(i4);
        }
    }
}
