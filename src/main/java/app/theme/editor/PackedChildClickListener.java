/*
 * Sends a tap on a custom child row through the ExpandableListView's own item-click path, so the
 * list's registered child click listener runs as if the row itself were tapped.
 */
package app.theme.editor;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

/**
 * Click listener that forwards a click to ExpandableListView.performItemClick().
 */
public final class PackedChildClickListener implements View.OnClickListener {
    public final LayerListAdapter owner;
    public final ExpandableListView list;
    public final LinearLayout container;
    public final int groupPosition;
    public final int childPosition;

    public PackedChildClickListener(LayerListAdapter owner, ExpandableListView list,
            LinearLayout container, int groupPosition, int childPosition) {
        this.owner = owner;
        this.list = list;
        this.container = container;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public final void onClick(View view) {
        this.owner.getClass();
        // The group and child pair is packed and then converted to a flat position, because
        // performItemClick expects a position in the flattened list that counts expanded children.
        long packed = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
        int flatPos = list.getFlatListPosition(packed);
        // childPosition is passed as the id argument.
        list.performItemClick(container, flatPos, childPosition);
    }
}
