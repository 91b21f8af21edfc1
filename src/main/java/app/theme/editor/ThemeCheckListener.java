/*
 * Handles checkbox changes in the theme item lists and the layer tree, and kind decides what
 * owner, value and callback hold. Kind 0 toggles a whole section of items, kind 1 toggles a single
 * item, and any other kind toggles a tree node's subtree. Both item kinds notify the select
 * adapter and then report hidden keys to the consumer. The tree kind refreshes the adapter's owner
 * and then runs a plain callback.
 */
package app.theme.editor;

import android.widget.CompoundButton;

import com.elreto.diplus.display.theme.ItemTreeBuilder;

import java.util.List;
import java.util.function.Consumer;

public final class ThemeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Object value, callback, owner;
    public final int kind;
    public final ItemTreeBuilder item;

    @Override
public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Each cast relies on the constructor having been given objects that match kind. A
        // mismatch throws ClassCastException when the box is toggled.
        switch (kind) {
            case 0: {
                ThemeSelectAdapter adapter = (ThemeSelectAdapter) owner;
                List<ItemTreeBuilder.Item> section = (List<ItemTreeBuilder.Item>) value;
                Consumer consumer = (Consumer) callback;
                
                // Each item goes through the builder so its own enable rules apply, then hidden
                // keys are reported once.
                for (ItemTreeBuilder.Item item : section) this.item.setEnabled(item, checked);
                adapter.notifyDataSetChanged();
                consumer.accept(this.item.collectHiddenKeys());
                break;
            }
            case 1: {
                ThemeSelectAdapter adapter = (ThemeSelectAdapter) owner;
                ItemTreeBuilder.Item item = (ItemTreeBuilder.Item) value;
                Consumer consumer = (Consumer) callback;
                this.item.setEnabled(item, checked);
                adapter.notifyDataSetChanged();
                consumer.accept(this.item.collectHiddenKeys());
                break;
            }
            default: {
                LayerTreeAdapter adapter = (LayerTreeAdapter) owner;
                ItemTreeBuilder.TreeNode node = (ItemTreeBuilder.TreeNode) value;
                Runnable refresh = (Runnable) callback;
                // The whole subtree under the node takes the checked state, then the adapter's
                // owner is refreshed before the caller's callback runs.
                item.applyToSubtree(node, checked);
                adapter.owner.refresh();
                refresh.run();
            }
        }
    }

    public ThemeCheckListener(Object owner, ItemTreeBuilder item, Object value, Object callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
        this.value = value;
        this.callback = callback;
    }

    /**
     * Shortcut for a section toggle: it fixes kind at 0 so the fields line up with the first case.
     */
    public ThemeCheckListener(ThemeSelectAdapter adapter, List<ItemTreeBuilder.Item> section, ItemTreeBuilder builder, Consumer consumer) {
        this.kind = 0;
        this.owner = adapter;
        this.value = section;
        this.item = builder;
        this.callback = consumer;
    }
}
