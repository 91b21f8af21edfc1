/*
 * Measures text for node layout with the view's shared fill paint. Each measurement first puts the
 * node's font and the given size on that paint, then reads a width or font metrics from it. The
 * paint and the fontMetrics object belong to the view, so every call overwrites their state and
 * leaves them set to the last node measured.
 */
package com.elreto.diplus.ui.theme;

import com.elreto.diplus.display.theme.NodeLayout;
import com.elreto.diplus.display.theme.ThemeBuilder2.ViewNode;

/**
 * Adapts the view's own paint to the builder.
 */
public final class KzbPreviewTextMeasurer implements NodeLayout.TextMeasurer {
    /**
     * Supplies the paint, the metrics holder and the typeface cache that every measurement reuses.
     */
    public final KzbPreviewView view;

    public KzbPreviewTextMeasurer(KzbPreviewView view) {
        this.view = view;
    }

    /**
     * Sets the given size and the node's font on the view's paint.
     */
    public final void applyStyle(ViewNode node, float fontSize) {
        view.fillPaint.setTextSize(fontSize);
        view.fillPaint.setTypeface(
                view.imageCache.getTypeface(node.getString("Node.Font")));
    }

    @Override
    public final float measureText(ViewNode node, String text, float fontSize) {
        applyStyle(node, fontSize);
        return view.fillPaint.measureText(text);
    }

    @Override
    public final float baselineOffset(ViewNode node, float fontSize) {
        applyStyle(node, fontSize);
        view.fillPaint.getFontMetrics(view.fontMetrics);
        // Android reports ascent as negative because it lies above the baseline, so this offset is
        // negative.
        return view.fontMetrics.ascent;
    }

    @Override
    public final float lineHeight(ViewNode node, float fontSize) {
        applyStyle(node, fontSize);
        view.fillPaint.getFontMetrics(view.fontMetrics);
        // Descent minus the negative ascent gives the full height, e.g. ascent -12 and descent 4
        // give 16.
        return view.fontMetrics.descent - view.fontMetrics.ascent;
    }
}
