package com.elreto.diplus.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The floating ball. Docked at a screen edge (0 left, 1 right) part of its window lies past the
 * edge, so the ball is drawn shifted towards the screen with a small notch pointing inwards.
 */
public class SphereView extends View {
    /** The edge the window is docked to: 0 left, 1 right. */
    public int edge;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SphereView(Context context) {
        this(context, null);
    }

    public SphereView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.argb(170, 40, 40, 40));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4f);
        ringPaint.setColor(Color.argb(220, 255, 255, 255));
    }

    public void setEdge(int edge) {
        if (this.edge != edge) {
            this.edge = edge;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float radius = size / 2f - ringPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        float cy = getHeight() / 2f;
        // The ball keeps its centre on the screen side of the window.
        float cx = edge == 0 ? getWidth() - size / 2f : size / 2f;
        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius * 0.6f, ringPaint);
        float notch = radius * 0.25f;
        float tip = edge == 0 ? cx + radius * 0.35f : cx - radius * 0.35f;
        float base = edge == 0 ? tip - notch : tip + notch;
        canvas.drawLine(base, cy - notch, tip, cy, ringPaint);
        canvas.drawLine(base, cy + notch, tip, cy, ringPaint);
    }
}
