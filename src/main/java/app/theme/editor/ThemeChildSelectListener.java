/*
 * Handles a tap on a child row in the layer picker by closing the dialog and passing the tapped
 * entry to the supplied consumer.
 */
package app.theme.editor;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import com.elreto.diplus.display.theme.LayerGrouping;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Child click listener that closes the dialog and passes the picked layer entry on.
 */
public final class ThemeChildSelectListener implements ExpandableListView.OnChildClickListener {
    /**
     * One list per group, indexed by group position and then child position to match the
     * ExpandableListView's adapter.
     */
    public final ArrayList items;
    public final AlertDialog dialog;
    public final Consumer onSelect;

    public ThemeChildSelectListener(ArrayList items, AlertDialog dialog, ThemeEditorConsumer onSelect) {
        this.items = items;
        this.dialog = dialog;
        this.onSelect = onSelect;
    }

    @Override
    public final boolean onChildClick(ExpandableListView list, View view, int groupPosition,
            int childPosition, long id) {
        LayerGrouping.LayerEntry entry = (LayerGrouping.LayerEntry) ((List) items.get(groupPosition)).get(childPosition);
        // The dialog is dismissed before the consumer runs, so the consumer acts after the picker
        // has closed.
        dialog.dismiss();
        onSelect.accept(entry);
        // Returning true marks the click as handled, so the list does no default child-click
        // processing.
        return true;
    }
}
