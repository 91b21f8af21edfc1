/*
 * Draws one row for each node in the owning LayerListView's flattened layers list. Each row holds
 * a title indented by tree depth and a checkbox that stands for the whole subtree. The rows are
 * recycled and rebound on every call. Tapping a title and changing the checkbox are both handed to
 * separate listener objects.
 */
package app.theme.editor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.elreto.diplus.R;
import com.elreto.diplus.display.theme.ItemTreeBuilder;

import app.handlers.DispatchTask;

/**
 * ListView adapter that displays layers as a hierarchical tree.
 */
public final class LayerTreeAdapter extends BaseAdapter {
    public static final int TYPE_DEFAULT = 0;
    public final LayerListView owner;
    public final Context context;
    public final ItemTreeBuilder theme;
    public final Runnable onChanged;

    public LayerTreeAdapter(LayerListView owner, Context context, ItemTreeBuilder theme, DispatchTask onChanged) {
        this.owner = owner;
        this.context = context;
        this.theme = theme;
        this.onChanged = onChanged;
    }

    @Override
    public int getCount() {
        return owner.layers.size();
    }

    @Override
    public Object getItem(int position) {
        return owner.layers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever the flattened list is rebuilt.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ItemTreeBuilder.TreeNode node = owner.layers.get(position);
        View view = convertView;
        LinearLayout row;
        if (view instanceof LinearLayout) {
            row = (LinearLayout) view;
        } else {
            row = new LinearLayout(this.context);
        }
        // A recycled row already has its title and checkbox, so those children are created only
        // for a new, empty row.
        if (row.getChildCount() == 0) {
            row.setGravity(16);
            TextView title = new TextView(this.context);
            title.setTextSize(15.0f);
            title.setMinHeight(owner.padding * 3);
            title.setGravity(16);
            title.setTextColor(ContextCompat.getColor(this.context, R.color.modern_text_primary));
            row.addView(title, new LinearLayout.LayoutParams(0, -2, 1.0f));
            MaterialCheckBox check = new MaterialCheckBox(this.context);
            check.setMinHeight(owner.padding * 3);
            row.addView(check);
        }
        // Depth equals the number of parent links up to the root, so the root has depth 0.
        int depth = 0;
        ItemTreeBuilder.TreeNode parent = node.parent;
        while (parent != null) {
            depth++;
            parent = parent.parent;
        }
        TextView title = (TextView) row.getChildAt(0);
        // The root shows a fixed string; any other node shows the text after the last occurrence
        // of character 47 in its path, or the whole path if lastIndexOf returns -1.
        String layerName = node.parent == null
                ? this.context.getString(R.string.theme_preview_screen)
                : node.element.path.substring(node.element.path.lastIndexOf(47) + 1);
        boolean hasChildren = !node.children.isEmpty();
        TextView textView = title;
        // Nodes with children get an expanded or collapsed arrow and an enabled/visible count, for
        // example "▾ name (2/5)".
        textView.setText((hasChildren ? (node.active ? "▾ " : "▸ ") : "")
                + layerName + (hasChildren ? (" (" + node.enabledCount + "/" + node.visibleCount + ")") : ""));
        // The depth is capped at 6. With padding 42 px, depth 3 gives 3*42/2 = 63 px, so the left
        // padding is 21 + 63 = 84 px.
        int indentDp = Math.min(depth, 6) * owner.padding / 2;
        title.setPadding(owner.padding / 2 + indentDp, owner.padding / 4, 0, owner.padding / 4);
        title.setOnClickListener(new com.google.android.material.snackbar.a(23, this, node));
        MaterialCheckBox check = (MaterialCheckBox) row.getChildAt(1);
        // The old listener is removed first; otherwise setChecked on a recycled row would fire the
        // listener of the node that row showed before.
        check.setOnCheckedChangeListener(null);
        // Checked only when every visible item in the subtree is enabled; a partial count shows as
        // unchecked.
        check.setChecked(node.enabledCount == node.visibleCount);
        check.setContentDescription(layerName + " · " + this.context.getString(R.string.theme_layer_show));
        check.setOnCheckedChangeListener(new ThemeCheckListener(this, this.theme, node, this.onChanged, 2));
        return row;
    }
}
