/*
 * Manages a property panel floating over a container, which can be hidden, moved with its
 * translation clamped inside the container, or docked against the container's right edge. The
 * constructor wires the hide and dock buttons, a touch listener on the drag handle and a
 * layout-change listener on the container, all holding this instance, so the public drag and dock
 * fields are state those listeners share.
 */
package app.theme.editor;

import app.touch.TouchListener;
import com.elreto.diplus.databinding.DialogKzbThemeEditorBinding;

public final class FloatingPanel {

    public final DialogKzbThemeEditorBinding binding;
    public final int minWidth;
    public final int minHeight;
    public final int touchSlop;
    public boolean docked;
    public boolean dragging;
    public float dragStartX;
    public float dragStartY;
    public float touchX;
    public float touchY;

    public FloatingPanel(DialogKzbThemeEditorBinding dialogKzbThemeEditorBinding) {
        this.binding = dialogKzbThemeEditorBinding;
        float f = dialogKzbThemeEditorBinding.getRoot().getResources().getDisplayMetrics().density;
        // Minimum sizes are given in dp and converted to pixels; at density 2.0 this gives 640 by
        // 840 px.
        this.minWidth = java.lang.Math.round(f * 320.0f);
        this.minHeight = java.lang.Math.round(f * 420.0f);
        this.touchSlop = android.view.ViewConfiguration.get(dialogKzbThemeEditorBinding.getRoot().getContext()).getScaledTouchSlop();
        dialogKzbThemeEditorBinding.propertyHide.setOnClickListener(new PanelClickListener(this, 0));
        dialogKzbThemeEditorBinding.propertyDock.setOnClickListener(new PanelClickListener(this, 1));
        dialogKzbThemeEditorBinding.propertyDragHandle.setOnTouchListener(new TouchListener(this, 4));
        dialogKzbThemeEditorBinding.panelContainer.addOnLayoutChangeListener(new app.layout.LayoutChangeListener(this, 3));
    }

    public final void hide() {
        this.binding.propertyPanel.clearFocus();
        // Focus is cleared first so the hidden panel keeps no focused input; 8 is View.GONE, so
        // the panel also leaves layout.
        this.binding.propertyPanel.setVisibility(8);
    }

    // Moves the panel, keeping it inside the container
    public final void moveTo(float f, float f2) {
        DialogKzbThemeEditorBinding dialogKzbThemeEditorBinding = this.binding;
        android.view.ViewGroup.LayoutParams layoutParams = dialogKzbThemeEditorBinding.propertyPanel.getLayoutParams();
        // Clamping uses the layout-param width: in a 1000 px container with a 400 px panel, x =
        // 700 stays, x = 900 becomes 600 and x = -5 becomes 0; a panel wider than the container
        // ends at 0.
        dialogKzbThemeEditorBinding.propertyPanel.setTranslationX(java.lang.Math.max(0.0f, java.lang.Math.min(dialogKzbThemeEditorBinding.panelContainer.getWidth() - layoutParams.width, f)));
        dialogKzbThemeEditorBinding.propertyPanel.setTranslationY(java.lang.Math.max(0.0f, java.lang.Math.min(dialogKzbThemeEditorBinding.panelContainer.getHeight() - layoutParams.height, f2)));
    }

    public final void dockRight() {
        DialogKzbThemeEditorBinding dialogKzbThemeEditorBinding = this.binding;
        // Before the container is laid out its width is 0, so docking is skipped and the docked
        // flag is left as it was.
        if (dialogKzbThemeEditorBinding.panelContainer.getWidth() <= 0) {
            return;
        }
        this.docked = true;
        moveTo((float) (dialogKzbThemeEditorBinding.panelContainer.getWidth() - dialogKzbThemeEditorBinding.propertyPanel.getLayoutParams().width), (float) dialogKzbThemeEditorBinding.previewFrame.getTop());
    }
}
