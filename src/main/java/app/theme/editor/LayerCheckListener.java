/*
 * Forwards a checkbox change for one layer entry to a caller-supplied BiConsumer and then tells
 * the owning adapter to redraw its rows.
 */
package app.theme.editor;

import android.widget.CompoundButton;

import com.elreto.diplus.display.theme.LayerGrouping;

import java.util.function.BiConsumer;

/**
 * Listener that toggles a layer's checked state and refreshes the list.
 */
public final class LayerCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final LayerListAdapter owner;
    public final BiConsumer onToggle;
    public final LayerGrouping.LayerEntry layer;

    public LayerCheckListener(LayerListAdapter owner, BiConsumer onToggle, LayerGrouping.LayerEntry layer) {
        this.owner = owner;
        this.onToggle = onToggle;
        this.layer = layer;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.owner.getClass();
        Boolean checked = isChecked;
        // isChecked is boxed because BiConsumer takes objects; the list is notified only after the
        // consumer has applied the change, so rows show the new state.
        this.onToggle.accept(this.layer, checked);
        this.owner.notifyDataSetChanged();
    }
}
