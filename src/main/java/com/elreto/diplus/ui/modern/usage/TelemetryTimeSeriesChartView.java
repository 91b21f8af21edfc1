package com.elreto.diplus.ui.modern.usage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.elreto.diplus.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * Draws telemetry series against wall-clock time, in panels stacked from top to bottom,
 * with a shared time axis. A tap or drag selects a time: the cursor is drawn there and the
 * selection listener is told the time and the touch position.
 */
public class TelemetryTimeSeriesChartView extends View {

    /** Units of panel values; values are stored as ints in the unit's raw scale. */
    public enum AxisUnit {
        METERS(1, "m"),
        TENTH_KMH(10, "km/h"),
        MILLIVOLTS(1, "mV"),
        TENTH_CELSIUS(10, "\u00b0C"),
        BATTERY_MILLIVOLTS(1000, "V");

        public final int divisor;
        public final String suffix;

        AxisUnit(int divisor, String suffix) {
            this.divisor = divisor;
            this.suffix = suffix;
        }

        public String format(int value) {
            if (divisor == 1) {
                return value + suffix;
            }
            return String.format(Locale.ROOT, divisor >= 1000 ? "%.2f%s" : "%.1f%s", value / (double) divisor, suffix);
        }
    }

    /** One line: samples at times, drawn in color; breaks[i] starts a new segment at sample i. */
    public static final class Series {
        public final long[] times;
        public final int[] values;
        public final int color;
        public final boolean dashed;
        public boolean[] breaks;

        public Series(long[] times, int[] values, int color, boolean dashed) {
            this.times = times;
            this.values = values;
            this.color = color;
            this.dashed = dashed;
        }
    }

    /** One panel: a title, the unit of its values and the series drawn in it. */
    public static final class Panel {
        public final int titleRes;
        public final AxisUnit unit;
        public final Series[] series;

        public Panel(int titleRes, AxisUnit unit, Series[] series) {
            this.titleRes = titleRes;
            this.unit = unit;
            this.series = series;
        }
    }

    /** Told the selected wall time, the touch x in pixels and the top of the touched panel. */
    @FunctionalInterface
    public interface SelectionListener {
        void onTimeSelected(long wallMs, int pixel, int top);
    }

    public Panel[] panels = new Panel[0];
    /** The shared time axis, sorted ascending; nearest() answers indexes into it. */
    public long[] axisTimes = new long[0];
    /** Consecutive samples further apart than this (ms) are not joined. */
    public long gapAllowanceMs = Long.MAX_VALUE;
    public long selectedMs = Long.MIN_VALUE;
    public SelectionListener timeSelectedListener;

    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public final float density;

    public TelemetryTimeSeriesChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        textPaint.setTextSize(11 * density);
        textPaint.setColor(ContextCompat.getColor(context, R.color.modern_text_secondary));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(density);
        gridPaint.setColor(ContextCompat.getColor(context, R.color.modern_outline_soft));
    }

    public void setTimeSelectedListener(SelectionListener listener) {
        timeSelectedListener = listener;
    }

    /** A series of raw values in the given colour resource. */
    public Series createSeries(long[] times, int[] values, int colorRes, boolean dashed) {
        return new Series(times, values, ContextCompat.getColor(getContext(), colorRes), dashed);
    }

    /** Replaces what is drawn; the selection is cleared. */
    public void setPanels(Panel[] panels, long[] axisTimes, long gapAllowanceMs) {
        this.panels = panels == null ? new Panel[0] : panels;
        this.axisTimes = axisTimes == null ? new long[0] : axisTimes;
        this.gapAllowanceMs = gapAllowanceMs > 0 ? gapAllowanceMs : Long.MAX_VALUE;
        selectedMs = Long.MIN_VALUE;
        invalidate();
    }

    /** Index of the axis time closest to wallMs, or -1 when there is none. */
    public int nearest(long wallMs) {
        long[] times = axisTimes;
        if (times.length == 0) {
            return -1;
        }
        int index = Arrays.binarySearch(times, wallMs);
        if (index >= 0) {
            return index;
        }
        int after = -index - 1;
        if (after == 0) {
            return 0;
        }
        if (after >= times.length) {
            return times.length - 1;
        }
        return wallMs - times[after - 1] <= times[after] - wallMs ? after - 1 : after;
    }

    public long startTime() {
        return axisTimes.length == 0 ? 0 : axisTimes[0];
    }

    public long endTime() {
        return axisTimes.length == 0 ? 0 : axisTimes[axisTimes.length - 1];
    }

    /** The wall time at x, within the axis span. */
    public long timeAt(float x) {
        float left = getPaddingLeft();
        float width = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        float fraction = Math.max(0f, Math.min(1f, (x - left) / width));
        return startTime() + (long) ((endTime() - startTime()) * (double) fraction);
    }

    public float xOf(long wallMs) {
        float left = getPaddingLeft();
        float width = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        long span = Math.max(1, endTime() - startTime());
        return left + width * (float) ((wallMs - startTime()) / (double) span);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || axisTimes.length == 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP);
            selectedMs = timeAt(event.getX());
            invalidate();
            if (action == MotionEvent.ACTION_UP && timeSelectedListener != null) {
                int panelHeight = panels.length == 0 ? getHeight() : getHeight() / panels.length;
                int top = panelHeight == 0 ? 0 : ((int) event.getY() / panelHeight) * panelHeight;
                timeSelectedListener.onTimeSelected(selectedMs, (int) event.getX(), top);
            }
            return true;
        }
        return action == MotionEvent.ACTION_CANCEL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (panels.length == 0 || axisTimes.length == 0) {
            return;
        }
        float panelHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) panels.length;
        float textHeight = textPaint.getTextSize();
        for (int p = 0; p < panels.length; p++) {
            Panel panel = panels[p];
            float top = getPaddingTop() + p * panelHeight;
            float plotTop = top + textHeight * 1.5f;
            float plotBottom = top + panelHeight - textHeight * 0.5f;
            canvas.drawText(getContext().getString(panel.titleRes), getPaddingLeft(), top + textHeight, textPaint);
            canvas.drawLine(getPaddingLeft(), plotBottom, getWidth() - getPaddingRight(), plotBottom, gridPaint);
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            for (Series series : panel.series) {
                for (int value : series.values) {
                    min = Math.min(min, value);
                    max = Math.max(max, value);
                }
            }
            if (min > max) {
                continue;
            }
            String range = panel.unit.format(min) + " \u2013 " + panel.unit.format(max);
            canvas.drawText(range, getWidth() - getPaddingRight() - textPaint.measureText(range), top + textHeight, textPaint);
            float valueSpan = Math.max(1, max - min);
            for (Series series : panel.series) {
                path.reset();
                boolean open = false;
                int count = Math.min(series.times.length, series.values.length);
                for (int i = 0; i < count; i++) {
                    float x = xOf(series.times[i]);
                    float y = plotBottom - (plotBottom - plotTop) * ((series.values[i] - min) / valueSpan);
                    boolean split = !open
                            || (series.breaks != null && i < series.breaks.length && series.breaks[i])
                            || (i > 0 && series.times[i] - series.times[i - 1] > gapAllowanceMs);
                    if (split) {
                        path.moveTo(x, y);
                        open = true;
                    } else {
                        path.lineTo(x, y);
                    }
                }
                linePaint.setColor(series.color);
                linePaint.setPathEffect(series.dashed ? new DashPathEffect(new float[]{6 * density, 4 * density}, 0) : null);
                canvas.drawPath(path, linePaint);
            }
        }
        if (selectedMs != Long.MIN_VALUE) {
            float x = xOf(selectedMs);
            canvas.drawLine(x, getPaddingTop(), x, getHeight() - getPaddingBottom(), gridPaint);
        }
    }
}
