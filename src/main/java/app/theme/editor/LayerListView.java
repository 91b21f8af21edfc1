/*
 * Flattens a theme's layer tree into a list backing this ListView. refresh recomputes the root's
 * counts, then walks the tree depth-first, adding every visited node and descending only into
 * nodes marked active. The adapter receives this view, so it can read the flattened list and the
 * indentation padding.
 */
package app.theme.editor;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elreto.diplus.display.theme.ItemTreeBuilder;

import java.util.ArrayList;

import app.handlers.DispatchTask;

/**
 * List of a theme's layer tree, showing the children of expanded nodes with nested indentation.
 */
public final class LayerListView extends ListView {
    public final ItemTreeBuilder theme;
    public final int padding;
    public final ArrayList<ItemTreeBuilder.TreeNode> layers = new ArrayList<>();

    public LayerListView(Context context, ItemTreeBuilder theme, DispatchTask onChanged) {
        super(context);
        this.theme = theme;
        // 16 dp converted to pixels; for example, density 2.0 gives 32 px.
        this.padding = Math.round(16.0f * getResources().getDisplayMetrics().density);
        setAdapter(new LayerTreeAdapter(this, context, theme, onChanged));
        refresh();
    }

    public final void refresh() {
        if (theme.root != null) {
            theme.root.computeCounts();
        }
        layers.clear();
        if (theme.root != null) {
            addLayer(theme.root);
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    public final void addLayer(ItemTreeBuilder.TreeNode node) {
        layers.add(node);
        // Inactive nodes are listed, but their subtrees are skipped, which keeps collapsed
        // branches out of the list.
        if (node.active) {
            for (ItemTreeBuilder.TreeNode child : node.children) {
                addLayer(child);
            }
        }
    }
}
