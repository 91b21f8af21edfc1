/*
 * Listens to a spinner and sets the preview overlay's key from the chosen entry. It acts only
 * while an overlay exists and the node selected in the fragment's selection tree is the node this
 * listener was built for. The event must also come from this listener's own adapter. Position 0
 * clears the key, and a later position picks the matching entry in items, shifted by one.
 */
package app.theme.editor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.elreto.diplus.display.theme.NodeTree;
import com.elreto.diplus.display.theme.ThemeBuilder2;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

import java.util.ArrayList;
import java.util.List;

public final class FontSelectListener implements AdapterView.OnItemSelectedListener {

    public final KzbEditorDialogFragment fragment;
    public final ThemeBuilder2.ViewNode item;
    public final List items;
    public final ArrayAdapter adapter;

    public FontSelectListener(KzbEditorDialogFragment fragment, ThemeBuilder2.ViewNode node,
                              ArrayAdapter adapter, ArrayList items)
    {
        this.fragment = fragment;
        this.item = node;
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        KzbEditorDialogFragment fragment_ = this.fragment;
        if (fragment_.overlayView != null) {
            NodeTree selection = fragment_.selectionTree;
            if (selection != null) {
                NodeTree.NodeWrapper selected = selection.selected;
                // These checks drop events from a spinner bound to another adapter, or arriving
                // after the selection has moved to a different node.
                if (selected != null && selected.node == this.item && parent.getAdapter() == this.adapter && position >= 0) {
                    List items = this.items;
                    // Position 0 is the "none" entry, the rest map onto the list shifted by one
                    if (position <= items.size()) {
                        PreviewCanvasView overlay = fragment_.overlayView;
                        // With items ["a", "b"], positions 0, 1 and 2 give null, "a" and "b".
                        // Position 3 fails the size check above and leaves the key unchanged.
                        overlay.key = position == 0 ? null : (String) items.get(position - 1);
                        // invalidate asks for a redraw so the overlay shows the new key.
                        overlay.invalidate();
                    }
                }
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {
    }
}
