/*
 * Predicate over preview state with two modes: mode 0 takes a String id and passes it when the
 * preview's previewIds does not contain it; any other mode takes a view node and passes it when
 * the preview reports it as excluded.
 */
package app.theme.editor;

import com.elreto.diplus.ui.theme.KzbPreviewView;

public final class LayerFilterPredicate implements java.util.function.Predicate {

    public final int mode;
    public final KzbPreviewView view;

    public LayerFilterPredicate(KzbPreviewView kzbPreviewView, int i) {
        this.mode = i;
        this.view = kzbPreviewView;
    }

    @Override
    public final boolean test(Object obj) {
        int i = this.mode;
        KzbPreviewView kzbPreviewView = this.view;
        switch (i) {
            case 0:
                return !kzbPreviewView.previewIds.contains((String) obj);
            default:
                return kzbPreviewView.isExcluded((com.elreto.diplus.display.theme.ThemeBuilder2.ViewNode) obj);
        }
    }
}
