/*
 * Draws the camera, sentry and recharge states of off-power samples as three rows of bars on a
 * shared time axis. setPoints builds the segments for each row and fixes the axis start and span.
 * onDraw maps each segment's times linearly into the space between the label column and the right
 * margin, and draws cursorMs as a vertical line when it falls inside the span.
 */
package com.elreto.diplus.ui.modern.usage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elreto.diplus.R;
import com.elreto.logic.telemetry.soltetec.SolteTecPoint;

import java.util.ArrayList;
import java.util.List;

public final class SolteTecTimelineView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final ArrayList<Segment> segments = new ArrayList<>();
    public final int textColor;
    public final int accentColor;
    public final int outlineColor;
    public final String[] labels;
    public long startMs;
    public long spanMs;
    public long cursorMs;

    public SolteTecTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textColor = ContextCompat.getColor(context, R.color.modern_text_secondary);
        accentColor = ContextCompat.getColor(context, R.color.modern_accent_blue);
        outlineColor = ContextCompat.getColor(context, R.color.modern_outline_soft);
        labels = new String[]{
                context.getString(R.string.off_power_camera),
                context.getString(R.string.off_power_sentry),
                context.getString(R.string.off_power_recharge)
        };
        // Sets the text to 11 scaled pixels, so label size follows the user's font scale.
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 11f);
    }

    public void setPoints(List<SolteTecPoint> points) {
        segments.clear();
        if (points.isEmpty()) {
            // A span of 0 marks the empty state; onDraw checks for it and draws nothing.
            spanMs = 0L;
            invalidate();
            return;
        }
        startMs = points.get(0).wallMs;
        // At least 1 ms, so the division in onDraw still works when all samples share one time.
        spanMs = Math.max(1L, points.get(points.size() - 1).wallMs - startMs);
        for (int row = 0; row < labels.length; row++) {
            Segment current = null;
            for (int index = 0; index < points.size(); index++) {
                var point = points.get(index);
                // A flagged or non-increasing sample drops the running segment without moving its
                // end. The next segment then starts at this sample, which can leave a gap.
                if (index > 0 && ((point.flags & 1) != 0
                        || point.sequence <= points.get(index - 1).sequence)) current = null;
                int state = row == 0 ? point.camera : row == 1 ? point.sentry : point.recharge;
                // On the recharge row, a positive transition time, clamped between the axis start
                // and the sample time, moves the state change earlier than the sample. For samples
                // at 1000 and 5000 with a transition at 3000, the old segment ends and the new one
                // starts at 3000.
                long stateWallMs = row == 2 && point.rechargeTransitionWallMs > 0L
                        ? Math.max(startMs, Math.min(point.wallMs, point.rechargeTransitionWallMs))
                        : point.wallMs;
                if (current == null || current.state != state) {
                    if (current != null) current.endMs = Math.max(current.startMs, stateWallMs);
                    // A negative state starts no segment, so that stretch of the row stays empty.
                    if (state >= 0) segments.add(current = new Segment(row, state, stateWallMs, point.wallMs));
                    else current = null;
                } else current.endMs = point.wallMs;
            }
        }
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (spanMs == 0L) return;
        float density = getResources().getDisplayMetrics().density;
        // The labels take 70 dp on the left and 22 dp stay free on the right. Rows start at 12 dp,
        // sit 32 dp apart and have bars 17 dp tall.
        float left = 70f * density;
        float right = getWidth() - 22f * density;
        for (int i = 0; i < labels.length; i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            canvas.drawText(labels[i], 10f * density, (12 + i * 32 + 13) * density, paint);
        }
        for (var segment : segments) {
            float top = (12 + segment.row * 32) * density;
            paint.setColor(segment.state == 1 ? accentColor : outlineColor);
            paint.setStyle(segment.state == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            // x is left plus the time's fraction of the span times the drawable width: with 300 px
            // of width, a time halfway through lands 150 px from left. State 1 is filled with the
            // accent color; any other state is outlined.
            canvas.drawRect(left + (right - left) * (segment.startMs - startMs) / spanMs,
                    top,
                    left + (right - left) * (segment.endMs - startMs) / spanMs,
                    top + 17f * density,
                    paint);
        }
        if (cursorMs >= startMs && cursorMs <= startMs + spanMs) {
            paint.setColor(textColor);
            paint.setStrokeWidth(density);
            float x = left + (right - left) * (cursorMs - startMs) / spanMs;
            // The line runs from 8 dp to 98 dp, past the bottom of the third row at 93 dp.
            canvas.drawLine(x, 8f * density, x, 98f * density, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        canvas.drawText(getContext().getString(R.string.off_power_timeline_legend), 10f * density,
                122f * density, paint);
    }

    public static final class Segment {
        public final int row;
        public final int state;
        public final long startMs;
        public long endMs;

        public Segment(int row, int state, long startMs, long endMs) {
            this.row = row;
            this.state = state;
            this.startMs = startMs;
            this.endMs = endMs;
        }

    }
}
