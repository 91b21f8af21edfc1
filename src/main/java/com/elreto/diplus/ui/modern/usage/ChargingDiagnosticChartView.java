/*
 * A time-series chart view that holds voltage and temperature samples, each list paired with an
 * ascending time array: sampleTimes for voltages and bufferTimes for temperatures. A selected
 * chart time comes through the base class's time-selected listener, which binary-searches both
 * arrays for the latest sample at or before that time and passes the pair to
 * OnPointSelectedListener. getVoltages and getTemperatures copy one field of each point into an
 * int array, in list order. Callers must keep each time array sorted and aligned index by index
 * with its point list.
 */
package com.elreto.diplus.ui.modern.usage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.elreto.diplus.logic.client.LogicServiceClient.TemperaturePoint;
import com.elreto.diplus.logic.client.LogicServiceClient.VoltagePoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ChargingDiagnosticChartView extends TelemetryTimeSeriesChartView {
    /**
     * Series selectors for getVoltages; any other index returns the delta values.
     */
    private static final int SERIES_HIGH = 1;
    private static final int SERIES_LOW = 2;

    public List<VoltagePoint> voltagePoints = Collections.emptyList();
    public List<TemperaturePoint> temperaturePoints = Collections.emptyList();
    public long[] sampleTimes = new long[0];
    public long[] bufferTimes = new long[0];
    public long windowMs = 120_000L;
    public OnPointSelectedListener pointSelectedListener;

    public ChargingDiagnosticChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTimeSelectedListener((epochMs, pixel, top) -> {
            // Selections are ignored while no listener is set.
            if (pointSelectedListener == null) return;
            // Pick the latest voltage and temperature samples at or before the selected time.
            int voltageIndex = Arrays.binarySearch(sampleTimes, epochMs);
            // A miss returns -(insertion) - 1, so -r - 2 is the index just before the insertion
            // point; with times 1000, 2000 and 3000, a touch at 2500 returns -3 and picks index 1,
            // while a touch before 1000 gives -1 and no sample.
            if (voltageIndex < 0) voltageIndex = -voltageIndex - 2;
            int temperatureIndex = Arrays.binarySearch(bufferTimes, epochMs);
            if (temperatureIndex < 0) temperatureIndex = -temperatureIndex - 2;
            Point point = new Point(
                    voltageIndex >= 0 && voltageIndex < voltagePoints.size() ? voltagePoints.get(voltageIndex) : null,
                    temperatureIndex >= 0 && temperatureIndex < temperaturePoints.size()
                            ? temperaturePoints.get(temperatureIndex) : null);
            // The listener is not called when neither list has a sample at or before the time.
            if (point.voltagePoint == null && point.temperaturePoint == null) return;
            pointSelectedListener.onChartPointSelected(epochMs,
                    point.voltagePoint, point.temperaturePoint);
        });
    }

    /** A voltage sample and a temperature sample shown together at one chart position. */
    public static final class Point {
        @Nullable public final VoltagePoint voltagePoint;
        @Nullable public final TemperaturePoint temperaturePoint;

        public Point(@Nullable VoltagePoint voltagePoint,
                     @Nullable TemperaturePoint temperaturePoint) {
            this.voltagePoint = voltagePoint;
            this.temperaturePoint = temperaturePoint;
        }

    }

    public final int[] getVoltages(int seriesIndex) {
        int count = voltagePoints.size();
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            VoltagePoint item = voltagePoints.get(i);
            // Picks lowMv for SERIES_LOW, highMv for SERIES_HIGH, and deltaMv otherwise.
            values[i] = seriesIndex == SERIES_LOW ? item.lowMv
                    : seriesIndex == SERIES_HIGH ? item.highMv : item.deltaMv;
        }
        return values;
    }

    public final int[] getTemperatures(boolean highestProbe) {
        int count = temperaturePoints.size();
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            TemperaturePoint item = temperaturePoints.get(i);
            // Values stay in tenths of a degree; highestProbe selects highDeciC, otherwise
            // lowDeciC.
            values[i] = highestProbe ? item.highDeciC : item.lowDeciC;
        }
        return values;
    }

    public void setOnPointSelectedListener(OnPointSelectedListener listener) {
        // Passing null stops selections from being reported.
        pointSelectedListener = listener;
    }

    /** Receives the samples found at a selected chart time; either may be null. */
    @FunctionalInterface
    public interface OnPointSelectedListener {
        void onChartPointSelected(long epochMs, @Nullable VoltagePoint voltage,
                                  @Nullable TemperaturePoint temperature);
    }

}
