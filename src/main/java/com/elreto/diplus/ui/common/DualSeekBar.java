package com.elreto.diplus.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over a volume of max units with two thumbs: the first marks how far recordings may fill
 * the volume from the start, the second how much must stay free at the end. The thumbs cannot
 * cross, so first + second never exceeds max. Dragging a thumb reports both values.
 */
public class DualSeekBar extends View {

    public interface OnValuesChangedListener {
        void onValuesChanged(DualSeekBar bar, int first, int second);
    }

    public int max = 100;
    public int first;
    public int second;
    public int activeColor = 0xFF2F7BF6;
    public int reserveColor = 0xFFF57C1F;
    public int trackColor = 0xFF4A525C;
    public OnValuesChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dragging = -1;

    public DualSeekBar(Context context) {
        this(context, null);
    }

    public DualSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(Math.round(36 * context.getResources().getDisplayMetrics().density));
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        setValues(first, second);
    }

    /** Sets both values without telling the listener; each is clamped so they fit in max together. */
    public void setValues(int first, int second) {
        this.second = Math.max(0, Math.min(second, max));
        this.first = Math.max(0, Math.min(first, max - this.second));
        invalidate();
    }

    public void setOnValuesChangedListener(OnValuesChangedListener listener) {
        this.listener = listener;
    }

    private float thumbRadius() {
        return getHeight() / 4f;
    }

    private float xOf(int value) {
        float r = thumbRadius();
        return r + (getWidth() - 2 * r) * value / (float) max;
    }

    private int valueAt(float x) {
        float r = thumbRadius();
        float width = Math.max(1f, getWidth() - 2 * r);
        return Math.round(Math.max(0f, Math.min(1f, (x - r) / width)) * max);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float r = thumbRadius();
        paint.setStrokeWidth(r / 2);
        paint.setColor(trackColor);
        canvas.drawLine(xOf(0), cy, xOf(max), cy, paint);
        paint.setColor(activeColor);
        canvas.drawLine(xOf(0), cy, xOf(first), cy, paint);
        canvas.drawCircle(xOf(first), cy, r, paint);
        paint.setColor(reserveColor);
        canvas.drawLine(xOf(max - second), cy, xOf(max), cy, paint);
        canvas.drawCircle(xOf(max - second), cy, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken.
                dragging = Math.abs(value - first) <= Math.abs(value - (max - second)) ? 0 : 1;
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the thumb jumps to the touch point
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) {
                    setValues(value, second);
                } else if (dragging == 1) {
                    int newSecond = max - value;
                    this.second = Math.max(0, Math.min(newSecond, max - first));
                    invalidate();
                }
                if (listener != null) {
                    listener.onValuesChanged(this, first, second);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
