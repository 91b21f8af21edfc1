/*
 * Paints a checkerboard, then either the preview view's current selection or one cached image,
 * scaled to fit. With key null it draws the selection's visible nodes through the preview's own
 * node drawing; with a key it draws that image from the preview's cache. Only the checkerboard
 * appears until the preview has a document, node layout, image cache and selected node.
 */
package app.theme.editor;

import android.graphics.Paint;
import android.view.View;

import com.elreto.diplus.ui.theme.KzbPreviewView;

public final class PreviewCanvasView extends View {

    public final KzbPreviewView preview;
    public final int cellSize;
    public final Paint gridPaint = new Paint();
    public String key;

    public PreviewCanvasView(android.content.Context context, KzbPreviewView kzbPreviewView) {
        super(context);
        this.preview = kzbPreviewView;
        // Cells are 10 dp and at least 1 px, so the loops below always advance; at density 2.75
        // this is 28 px.
        this.cellSize = java.lang.Math.max(1, Math.round(getResources().getDisplayMetrics().density * 10.0f));
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so this view is left out of accessibility.
        setImportantForAccessibility(2);
    }

    @Override
    public final void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        // Checkerboard background
        for (int i = 0; i < getHeight(); i += this.cellSize) {
            for (int i2 = 0; i2 < getWidth(); i2 += this.cellSize) {
                // Colour follows the parity of row plus column, so neighbours alternate; cells on
                // the far edges run past the view and are clipped.
                this.gridPaint.setColor(((i / this.cellSize) + (i2 / this.cellSize)) % 2 == 0 ? -13221300 : -14274246);
                canvas.drawRect(i2, i, this.cellSize + i2, this.cellSize + i, this.gridPaint);
            }
        }
        int width = getWidth();
        int height = getHeight();
        String str = this.key;
        KzbPreviewView kzbPreviewView = this.preview;
        if (kzbPreviewView.document == null || kzbPreviewView.nodeLayout == null || kzbPreviewView.imageCache == null || kzbPreviewView.selectedNode == null) {
            return;
        }
        kzbPreviewView.refreshIfChanged();
        if (str == null) {
            // No image key: fit the selection's nodes into the view
            com.elreto.diplus.display.theme.LayoutBounds selectionOverlay = kzbPreviewView.getSelectionOverlay();
            float[] fArr = selectionOverlay.bounds;
            // Drawing goes ahead only when the left bound is finite; otherwise nothing is drawn.
            if (java.lang.Float.isFinite(fArr[0])) {
                // The smaller of the two axis scales fits the bounds into the view less 12 px,
                // with each span at least 1 to avoid dividing by zero. Bounds of 200 by 100 in a
                // 412 by 312 view give min(2, 3) = 2.
                float fMin = java.lang.Math.min((width - 12.0f) / java.lang.Math.max(1.0f, fArr[2] - fArr[0]), (height - 12.0f) / java.lang.Math.max(1.0f, fArr[3] - fArr[1]));
                canvas.save();
                canvas.translate(width / 2.0f, height / 2.0f);
                canvas.scale(fMin, fMin);
                canvas.translate(-((fArr[0] + fArr[2]) / 2.0f), -((fArr[1] + fArr[3]) / 2.0f));
                java.util.Iterator it = selectionOverlay.visibleItems.iterator();
                while (it.hasNext()) {
                    kzbPreviewView.drawNode(canvas, (com.elreto.diplus.display.theme.ThemeBuilder2.ViewNode) it.next(), true);
                }
                canvas.restore();
                return;
            }
            return;
        }
        android.graphics.Bitmap bitmapE = kzbPreviewView.imageCache.getBitmap(str);
        if (bitmapE != null) {
            // The image keeps its aspect ratio and is centred in the view less 12 px; the shared
            // fill paint's alpha is forced to 255 first.
            float fMin2 = java.lang.Math.min((width - 12.0f) / bitmapE.getWidth(), (height - 12.0f) / bitmapE.getHeight());
            float width2 = bitmapE.getWidth() * fMin2;
            float height2 = bitmapE.getHeight() * fMin2;
            android.graphics.RectF rectF = kzbPreviewView.tempRect;
            rectF.set((width - width2) / 2.0f, (height - height2) / 2.0f, (width + width2) / 2.0f, (height + height2) / 2.0f);
            android.graphics.Paint paint = kzbPreviewView.fillPaint;
            paint.setAlpha(255);
            canvas.drawBitmap(bitmapE, (android.graphics.Rect) null, rectF, paint);
        }
    }
}
