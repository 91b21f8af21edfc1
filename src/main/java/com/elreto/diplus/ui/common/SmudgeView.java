package com.elreto.diplus.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the regions of interest over the camera preview. Each finger stroke becomes one closed
 * polygon in strokes; in erase mode a touch removes the polygons under the finger instead. The
 * polygons are kept in the coordinates of the source frame (originalWidth x originalHeight, when
 * known) and scaled to the view for drawing.
 */
public class SmudgeView extends View {
    /** The drawn polygons, closed, in source-frame coordinates. */
    public final ArrayList<Path> strokes = new ArrayList<>();
    /** The size of the frame the polygons refer to; 0 uses the view's own size. */
    public int originalWidth;
    public int originalHeight;
    public boolean erasing;
    public Path current;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Matrix toView = new Matrix();
    public final Matrix toSource = new Matrix();

    public SmudgeView(Context context) {
        this(context, null);
    }

    public SmudgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.argb(90, 255, 64, 64));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3f);
        strokePaint.setColor(Color.rgb(255, 64, 64));
    }

    public void setErasing(boolean erasing) {
        this.erasing = erasing;
    }

    /** Updates the source-to-view scale from the current sizes. */
    public void updateMatrices() {
        float sx = originalWidth > 0 && getWidth() > 0 ? (float) getWidth() / originalWidth : 1f;
        float sy = originalHeight > 0 && getHeight() > 0 ? (float) getHeight() / originalHeight : 1f;
        toView.setScale(sx, sy);
        toSource.setScale(1f / sx, 1f / sy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateMatrices();
        Path scaled = new Path();
        for (Path stroke : strokes) {
            stroke.transform(toView, scaled);
            canvas.drawPath(scaled, fillPaint);
            canvas.drawPath(scaled, strokePaint);
        }
        if (current != null) {
            current.transform(toView, scaled);
            canvas.drawPath(scaled, strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        updateMatrices();
        float[] point = {event.getX(), event.getY()};
        toSource.mapPoints(point);
        if (erasing) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                if (removeAt(point[0], point[1])) {
                    invalidate();
                }
            }
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.lineTo(point[0], point[1]);
                    current.close();
                    strokes.add(current);
                    current = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** Removes the polygons containing the point (source coordinates); true when one was removed. */
    public boolean removeAt(float x, float y) {
        boolean removed = false;
        for (int i = strokes.size() - 1; i >= 0; i--) {
            Path stroke = strokes.get(i);
            RectF bounds = new RectF();
            stroke.computeBounds(bounds, true);
            Region region = new Region();
            region.setPath(stroke, new Region((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                    (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
            if (region.contains((int) x, (int) y)) {
                strokes.remove(i);
                removed = true;
            }
        }
        return removed;
    }
}
