package app.layout;

import android.view.View;

import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

import app.handlers.FloatingWindowBase;
import app.theme.editor.FloatingPanel;

/**
 * Layout-change callback chosen by kind: 1 is a floating window's root view, whose new bounds go to
 * its callback; 2 is the theme editor's canvas toolbar, 3 the floating panel's container, where
 * the panel is kept inside its container: docked panels dock again, others are clamped where they
 * stand.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final Object target;
    public final int kind;

    public LayoutChangeListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        FloatingPanel panel;
        switch (kind) {
            case 1:
                ((FloatingWindowBase) target).update();
                return;
            case 2:
                panel = ((KzbEditorDialogFragment) target).canvasController;
                break;
            case 3:
                panel = (FloatingPanel) target;
                break;
            default:
                return;
        }
        // Only a size change can push the panel out of its container.
        if (panel == null || (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop)) {
            return;
        }
        if (panel.docked) {
            panel.dockRight();
        } else {
            View content = panel.binding.propertyPanel;
            panel.moveTo(content.getTranslationX(), content.getTranslationY());
        }
    }
}
