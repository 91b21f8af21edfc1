/*
 * Turns a list of off-power samples into one battery-voltage panel and reports which sample the
 * user taps. Samples without a positive voltage are left out of the series but kept in the
 * timestamp array. Break flags mark the places where the line must not join its neighbors.
 */
package com.elreto.diplus.ui.modern.usage;

import android.content.Context;
import android.util.AttributeSet;

import com.elreto.diplus.R;
import com.elreto.logic.telemetry.soltetec.SolteTecPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public final class SolteTecChartView extends TelemetryTimeSeriesChartView {
    public List<SolteTecPoint> points = Collections.emptyList();
    public long[] timestamps = new long[0];
    public Consumer<SolteTecPoint> pointListener;

    public SolteTecChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTimeSelectedListener(this::selectPoint);
    }

    public void setPoints(List<SolteTecPoint> points) {
        this.points = points;
        // Holds one timestamp per input point, in order, even for points that are skipped. This
        // keeps timestamps and points index-aligned for selectPoint.
        timestamps = new long[points.size()];
        var voltage = new ArrayList<SolteTecPoint>();
        var breaks = new ArrayList<Boolean>();
        long previous = 0L;
        boolean previousInvalid = true;
        for (int i = 0; i < this.points.size(); i++) {
            var point = this.points.get(i);
            timestamps[i] = point.wallMs;
            // A break comes from flag bit 0 or from a sequence that does not increase. previous
            // starts at 0, so a first sequence of 0 or below also breaks. For example, sequences
            // 5, 6, 3 give a break at the third point.
            boolean fixtureBreak = (point.flags & 1) != 0
                    || point.sequence <= previous;
            previous = point.sequence;
            // A point with no positive voltage is dropped. Its sequence has already updated
            // previous, and it forces a break on the next kept point.
            if (point.voltageMv <= 0) {
                previousInvalid = true;
                continue;
            }
            voltage.add(point);
            breaks.add(fixtureBreak || previousInvalid);
            previousInvalid = false;
        }
        var voltageTimes = new long[voltage.size()];
        var voltageValues = new int[voltage.size()];
        var voltageBreaks = new boolean[voltage.size()];
        for (int i = 0; i < voltage.size(); i++) {
            voltageTimes[i] = voltage.get(i).wallMs;
            voltageValues[i] = voltage.get(i).voltageMv;
            voltageBreaks[i] = breaks.get(i);
        }
        var series = createSeries(voltageTimes, voltageValues, R.color.modern_accent_blue, false);
        series.breaks = voltageBreaks;
        // The gap is at least 10 seconds, or else the widest step between consecutive timestamps:
        // 0, 4000, 30000 gives 26000.
        long maxGap = 10_000L;
        for (int i = 1; i < timestamps.length; i++) {
            maxGap = Math.max(maxGap, timestamps[i] - timestamps[i - 1]);
        }
        setPanels(new Panel[]{
                new Panel(R.string.off_power_voltage, AxisUnit.BATTERY_MILLIVOLTS, new Series[]{series})
        }, timestamps, maxGap);
    }

    private void selectPoint(long wallMs, int pixel, int top) {
        int index = nearest(wallMs);
        if (index < 0) return;
        var point = points.get(index);
        if (pointListener != null) pointListener.accept(point);
    }

    public void setPointListener(Consumer<SolteTecPoint> listener) {
        pointListener = listener;
    }

}
