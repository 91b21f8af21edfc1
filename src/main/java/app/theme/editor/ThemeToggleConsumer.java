/*
 * Applies a boolean for a layer item to the editor model, choosing by kind. Kind 0 passes it
 * straight to moveLayer. Any other kind sets the visibility of a node or layer, with undo and
 * change notification.
 */
package app.theme.editor;

import com.elreto.diplus.display.theme.KzbLayers;
import com.elreto.diplus.display.theme.LayerGrouping;
import com.elreto.diplus.ui.theme.KzbEditorModel;

import java.util.function.BiConsumer;

public final class ThemeToggleConsumer implements BiConsumer {
    public final KzbEditorModel model;
    public final int kind;

    @Override
public final void accept(Object item, Object value) {
        switch (kind) {
            case 0: {
                KzbLayers.LayerItem layer = (KzbLayers.LayerItem) item;
                boolean visible = (Boolean) value;
                model.moveLayer(layer, visible);
                break;
            }
            default: {
                KzbEditorModel model = this.model;
                LayerGrouping.LayerEntry entry = (LayerGrouping.LayerEntry) item;
                boolean visible = (Boolean) value;
                
                // The change is skipped while the model is busy or has no document. Undo is
                // recorded only when the target is still in the document and its visibility
                // actually changes, so repeated toggles to the same state add no undo entries.
                if (!model.busy && model.document != null) {
                    if (entry.node != null) {
                        if (!entry.node.locked && model.document.components.contains(entry.node) && entry.node.visible != visible) {
                            model.recordUndo();
                            entry.node.visible = visible;
                            // Nodes are committed through the document and locked nodes are never
                            // changed. The layer branch below bumps changeCount directly instead.
                            model.document.commitChanges(entry.node);
                            model.notifyChanged();
                        }
                    } else if (entry.layer != null && model.document.layers.contains(entry.layer) && entry.layer.visible != visible) {
                        model.recordUndo();
                        entry.layer.visible = visible;
                        model.document.changeCount++;
                        model.notifyChanged();
                    }
                 }
            }
        }
    }

    public ThemeToggleConsumer(KzbEditorModel model, int type) {
        this.model = model;
        this.kind = type;
    }
}
