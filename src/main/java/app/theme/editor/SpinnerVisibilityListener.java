/*
 * Switches between the layer panel and the grouped expandable list from a spinner choice, then
 * refreshes both so the one now shown reflects current data.
 */
package app.theme.editor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

public final class SpinnerVisibilityListener implements AdapterView.OnItemSelectedListener {

    public final LayerListView panel;
    public final ExpandableListView listView;
    public final ThemeSelectAdapter adapter;

    public SpinnerVisibilityListener(LayerListView panel,
                                     ExpandableListView listView,
                                     ThemeSelectAdapter adapter)
    {
        this.panel = panel;
        this.listView = listView;
        this.adapter = adapter;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // The first entry shows the layer panel, any other shows the grouped list
        boolean zero = position == 0;
        // 0 and 8 are View.VISIBLE and View.GONE, so exactly one of the two views takes part in
        // layout.
        panel.setVisibility(zero ? 0 : 8);
        listView.setVisibility(zero ? 8 : 0);
        // Both views are refreshed whichever one is visible.
        panel.refresh();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {
    }
}
