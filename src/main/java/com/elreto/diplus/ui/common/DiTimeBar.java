package com.elreto.diplus.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.media3.ui.DefaultTimeBar;

import java.util.ArrayList;

import app.handlers.TimeBarDrawer;

/**
 * The player's time bar with recorded ranges, highlighted ranges and event marks drawn over it as
 * vertical bands. Each band is a RectF whose left and right are in scale units from the bar's
 * left edge.
 */
public class DiTimeBar extends DefaultTimeBar {
    public final Paint rangePaint = new Paint();
    public final Paint highlightPaint = new Paint();
    public final Paint markPaint = new Paint();
    public final ArrayList<RectF> ranges = new ArrayList<>();
    public final ArrayList<RectF> highlights = new ArrayList<>();
    public final ArrayList<RectF> marks = new ArrayList<>();
    /** Pixels per range unit. */
    public int scale = 1;

    public DiTimeBar(Context context) {
        this(context, null);
    }

    public DiTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        rangePaint.setColor(Color.argb(120, 120, 160, 255));
        highlightPaint.setColor(Color.argb(160, 255, 196, 0));
        markPaint.setColor(Color.argb(220, 255, 64, 64));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        ranges.forEach(new TimeBarDrawer(this, canvas, left, scale, top, bottom, 0));
        highlights.forEach(new TimeBarDrawer(this, canvas, left, scale, top, bottom, 1));
        marks.forEach(new TimeBarDrawer(this, canvas, left, scale, top, bottom, 2));
    }
}
