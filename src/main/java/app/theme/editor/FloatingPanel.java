/*
 * Treats the editor binding's contentLayout as a movable panel inside colorFrame. The constructor
 * turns 320 x 420 dp into pixel limits and reads the system touch slop. It wires the title to hide
 * the panel and the subtitle to dock it right, and attaches touch and layout-change listeners that
 * receive this object. Position lives in the panel's translation, which moveTo clamps to the
 * container. The drag and touch fields are public and are not used within this file.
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
        float f = dialogKzbThemeEditorBinding.rootFrame.getResources().getDisplayMetrics().density;
        // At density 2.0 these become 640 and 840 px.
        this.minWidth = java.lang.Math.round(f * 320.0f);
        this.minHeight = java.lang.Math.round(f * 420.0f);
        this.touchSlop = android.view.ViewConfiguration.get(dialogKzbThemeEditorBinding.rootFrame.getContext()).getScaledTouchSlop();
        dialogKzbThemeEditorBinding.titleText.setOnClickListener(new PanelClickListener(this, 0));
        dialogKzbThemeEditorBinding.subtitleText.setOnClickListener(new PanelClickListener(this, 1));
        dialogKzbThemeEditorBinding.labelText.setOnTouchListener(new TouchListener(this, 4));
        dialogKzbThemeEditorBinding.colorFrame.addOnLayoutChangeListener(new app.layout.LayoutChangeListener(this, 3));
    }

    public final void hide() {
        this.binding.contentLayout.clearFocus();
        // 8 is View.GONE, so the hidden panel also gives up its space; focus is cleared first so
        // no child inside it keeps it.
        this.binding.contentLayout.setVisibility(8);
    }

    // Moves the panel, keeping it inside the container
    public final void moveTo(float f, float f2) {
        DialogKzbThemeEditorBinding dialogKzbThemeEditorBinding = this.binding;
        android.view.ViewGroup.LayoutParams layoutParams = dialogKzbThemeEditorBinding.contentLayout.getLayoutParams();
        // Each axis is clamped to [0, container size minus panel size]: with a 1000 px container,
        // a 320 px panel and f = 900, min(680, 900) gives 680. If the panel is larger than the
        // container the bound is negative and max pins it at 0.
        dialogKzbThemeEditorBinding.contentLayout.setTranslationX(java.lang.Math.max(0.0f, java.lang.Math.min(dialogKzbThemeEditorBinding.colorFrame.getWidth() - layoutParams.width, f)));
        dialogKzbThemeEditorBinding.contentLayout.setTranslationY(java.lang.Math.max(0.0f, java.lang.Math.min(dialogKzbThemeEditorBinding.colorFrame.getHeight() - layoutParams.height, f2)));
    }

    public final void dockRight() {
        DialogKzbThemeEditorBinding dialogKzbThemeEditorBinding = this.binding;
        // A zero width means colorFrame has no layout yet, so docking is skipped and docked keeps
        // its value.
        if (dialogKzbThemeEditorBinding.colorFrame.getWidth() <= 0) {
            return;
        }
        this.docked = true;
        moveTo((float) (dialogKzbThemeEditorBinding.colorFrame.getWidth() - dialogKzbThemeEditorBinding.contentLayout.getLayoutParams().width), (float) dialogKzbThemeEditorBinding.previewFrame.getTop());
    }
}
