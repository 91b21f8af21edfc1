package app.touch;

import android.view.MotionEvent;
import android.view.View;

import app.theme.editor.FloatingPanel;

/**
 * Drags the theme editor's floating panel by its label (kind 4): a move beyond the touch slop
 * starts a drag and undocks the panel; a touch that never moved counts as a click.
 */
public final class TouchListener implements View.OnTouchListener {
    public final FloatingPanel panel;
    public final int kind;

    public TouchListener(FloatingPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        FloatingPanel panel = this.panel;
        View content = panel.binding.propertyPanel;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                panel.touchX = event.getRawX();
                panel.touchY = event.getRawY();
                panel.dragStartX = content.getTranslationX();
                panel.dragStartY = content.getTranslationY();
                panel.dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - panel.touchX;
                float dy = event.getRawY() - panel.touchY;
                if (!panel.dragging && Math.hypot(dx, dy) > panel.touchSlop) {
                    panel.dragging = true;
                    panel.docked = false;
                }
                if (panel.dragging) {
                    panel.moveTo(panel.dragStartX + dx, panel.dragStartY + dy);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!panel.dragging) {
                    view.performClick();
                }
                panel.dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                panel.dragging = false;
                return true;
            default:
                return false;
        }
    }
}
