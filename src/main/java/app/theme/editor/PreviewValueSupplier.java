/*
 * Supplies one number from a node's laid-out position in the preview, picked by index. It returns
 * Float.NaN when the preview has no document or the layout has no position for the node.
 */
package app.theme.editor;

import com.elreto.diplus.display.theme.LayoutMatrices;
import com.elreto.diplus.display.theme.ThemeBuilder2;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;
import com.elreto.diplus.ui.theme.KzbPreviewView;

import java.util.function.Supplier;

public final class PreviewValueSupplier implements Supplier {

    public final KzbEditorDialogFragment fragment;
    public final ThemeBuilder2.ViewNode item;
    public final int index;

    public PreviewValueSupplier(KzbEditorDialogFragment fragment,
                                ThemeBuilder2.ViewNode node,
                                int index)
    {
        this.fragment = fragment;
        this.item = node;
        this.index = index;
    }

    @Override
    public final Object get()
    {
        KzbPreviewView preview = this.fragment.binding.preview;
        float[] position;
        if (preview.document == null) {
            position = null;
        } else {
            // The preview is asked to refresh before its nodeLayout is read, so the position comes
            // from the current layout.
            preview.refreshIfChanged();
            position = LayoutMatrices.getPosition(preview.nodeLayout, this.item);
        }
        // index must fall within the returned array. Boxing turns both outcomes into a Float.
        return position == null ? Float.NaN : position[this.index];
    }
}
