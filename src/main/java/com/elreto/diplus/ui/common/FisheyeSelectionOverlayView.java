package com.elreto.diplus.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the fisheye view selector's preview: the outline of the selected view on the source
 * frame, from the dewarp mesh (33 x 19 nodes of interleaved u, v in 0..1 of the frame); auxVertices
 * holds the mesh's per-node edge values.
 */
public class FisheyeSelectionOverlayView extends View {
    public static final int COLS = 33;
    public static final int ROWS = 19;

    public float[] vertices;
    public float[] auxVertices;
    public final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path outline = new Path();

    public FisheyeSelectionOverlayView(Context context) {
        this(context, null);
    }

    public FisheyeSelectionOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3f);
        outlinePaint.setColor(Color.argb(220, 255, 193, 7));
    }

    public final void setLandmarks(float[] vertices, float[] auxVertices) {
        this.vertices = vertices;
        this.auxVertices = auxVertices;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] uv = vertices;
        if (uv == null || uv.length != COLS * ROWS * 2) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        // The outline runs along the grid border: top row, right column, bottom row, left column.
        outline.reset();
        outline.moveTo(uv[0] * w, uv[1] * h);
        for (int col = 1; col < COLS; col++) {
            lineTo(uv, col, w, h);
        }
        for (int row = 1; row < ROWS; row++) {
            lineTo(uv, row * COLS + COLS - 1, w, h);
        }
        for (int col = COLS - 2; col >= 0; col--) {
            lineTo(uv, (ROWS - 1) * COLS + col, w, h);
        }
        for (int row = ROWS - 2; row > 0; row--) {
            lineTo(uv, row * COLS, w, h);
        }
        outline.close();
        canvas.drawPath(outline, outlinePaint);
    }

    private void lineTo(float[] uv, int node, float w, float h) {
        outline.lineTo(uv[node * 2] * w, uv[node * 2 + 1] * h);
    }
}
