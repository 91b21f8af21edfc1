/*
 * Renders one finished charging-diagnostic load into the fragment's chart, as a Runnable that
 * carries the load's result. When run, it does nothing unless the fragment still has a binding and
 * its requestGeneration equals this task's requestId, so results of superseded requests are
 * dropped. Otherwise it stores the voltage and temperature lists on the chart and derives a
 * timestamp array from each. It then builds three panels whose series reuse those arrays and
 * merges both time axes into one for setPanels. Last, it sets the chart's enabled state and the
 * notice from loadComplete and hasData.
 */
package com.elreto.diplus.ui.modern.usage;

import android.view.View;

import com.elreto.diplus.R;
import com.elreto.diplus.logic.client.LogicServiceClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ChargingChartUpdateTask implements Runnable {
    public final ChargingDiagnosticDialogFragment fragment;
    public final int requestId;
    public final ArrayList<LogicServiceClient.VoltagePoint> primarySamples;
    public final ArrayList<LogicServiceClient.TemperaturePoint> secondarySamples;
    /**
     * Only used to size the visible window; see the windowMs step.
     */
    public final int durationMs;
    public final boolean loadComplete;
    public final boolean hasData;

    public ChargingChartUpdateTask(ChargingDiagnosticDialogFragment fragment, int requestId, ArrayList<LogicServiceClient.VoltagePoint> primarySamples, ArrayList<LogicServiceClient.TemperaturePoint> secondarySamples, int durationMs, boolean loadComplete, boolean hasData) { 
        this.fragment = fragment;
        this.requestId = requestId;
        this.primarySamples = primarySamples;
        this.secondarySamples = secondarySamples;
        this.durationMs = durationMs;
        this.loadComplete = loadComplete;
        this.hasData = hasData;
    }

    @Override public void run() {
        if (fragment.binding != null && requestId == fragment.requestGeneration) {
            fragment.binding.progress.setVisibility(View.GONE);
            ChargingDiagnosticChartView chart = fragment.binding.chart;
            // Null lists become empty lists, so the size-based loops below and the merge run over
            // zero-length arrays instead of failing.
            chart.voltagePoints = primarySamples == null ? Collections.emptyList() : primarySamples;
            chart.temperaturePoints = secondarySamples == null ? Collections.emptyList() : secondarySamples;
            List<LogicServiceClient.VoltagePoint> voltagePoints = chart.voltagePoints;
            long[] voltageTimes = new long[voltagePoints.size()];
            for (int index = 0; index < voltageTimes.length; index++) {
                // Timestamps keep list order, so sampleTimes[i] belongs to voltagePoints.get(i);
                // every voltage series below is paired with this array.
                voltageTimes[index] = voltagePoints.get(index).wallMs;
            }
            chart.sampleTimes = voltageTimes;
            List<LogicServiceClient.TemperaturePoint> temperaturePoints = chart.temperaturePoints;
            long[] temperatureTimes = new long[temperaturePoints.size()];
            for (int index = 0; index < temperatureTimes.length; index++) {
                temperatureTimes[index] = temperaturePoints.get(index).wallMs;
            }
            chart.bufferTimes = temperatureTimes;
            // The window is twice the duration, floored first at 10 s and then at 120 s: 90000 ms
            // gives 180000, while 5000 ms gives 20000 and is raised to 120000.
            chart.windowMs = Math.max(120000L, Math.max(10000L, durationMs) * 2L);
            TelemetryTimeSeriesChartView.AxisUnit voltageUnit = TelemetryTimeSeriesChartView.AxisUnit.MILLIVOLTS;
            TelemetryTimeSeriesChartView.AxisUnit temperatureUnit = TelemetryTimeSeriesChartView.AxisUnit.TENTH_CELSIUS;
            TelemetryTimeSeriesChartView.Panel[] panels = new TelemetryTimeSeriesChartView.Panel[3];
            // Three panels: one delta series, then two voltage series and two temperature series,
            // with the voltage ones on sampleTimes and the temperature ones on bufferTimes.
            panels[0] = new TelemetryTimeSeriesChartView.Panel(R.string.charging_diagnostics_chart_delta, voltageUnit,
                    new TelemetryTimeSeriesChartView.Series[]{
                            chart.createSeries(chart.sampleTimes, chart.getVoltages(0), R.color.modern_warning, false)});
            panels[1] = new TelemetryTimeSeriesChartView.Panel(R.string.charging_diagnostics_chart_voltage, voltageUnit,
                    new TelemetryTimeSeriesChartView.Series[]{
                            chart.createSeries(chart.sampleTimes, chart.getVoltages(1), R.color.modern_accent_blue, false),
                            chart.createSeries(chart.sampleTimes, chart.getVoltages(2), R.color.modern_accent_purple, true)});
            panels[2] = new TelemetryTimeSeriesChartView.Panel(R.string.charging_diagnostics_chart_temperature, temperatureUnit,
                    new TelemetryTimeSeriesChartView.Series[]{
                            chart.createSeries(chart.bufferTimes, chart.getTemperatures(true), R.color.modern_accent_blue, false),
                            chart.createSeries(chart.bufferTimes, chart.getTemperatures(false), R.color.modern_accent_purple, true)});
            // Merge both sorted timestamp arrays into one, dropping duplicates
            long[] voltageAxis = chart.sampleTimes;
            long[] temperatureAxis = chart.bufferTimes;
            long[] merged = new long[voltageAxis.length + temperatureAxis.length];
            int voltageIndex = 0;
            int temperatureIndex = 0;
            int count = 0;
            while (voltageIndex < voltageAxis.length || temperatureIndex < temperatureAxis.length) {
                // An exhausted array yields Long.MAX_VALUE, so min comes from the array that still
                // has entries.
                long nextVoltage = voltageIndex < voltageAxis.length ? voltageAxis[voltageIndex] : Long.MAX_VALUE;
                long nextTemperature = temperatureIndex < temperatureAxis.length ? temperatureAxis[temperatureIndex] : Long.MAX_VALUE;
                long min = Math.min(nextVoltage, nextTemperature);
                // Comparing only with the last written value drops repeats both across and within
                // the arrays, because the output is ascending; voltage [1, 3] and temperature [3,
                // 4] give [1, 3, 4].
                if (count == 0 || merged[count - 1] != min) {
                    merged[count++] = min;
                }
                // On a tie both indices advance, so each pass consumes at least one entry and the
                // loop ends after at most the sum of both lengths.
                if (nextVoltage == min) {
                    voltageIndex++;
                }
                if (nextTemperature == min) {
                    temperatureIndex++;
                }
            }
            // merged was sized for the case with no duplicates; copyOf trims it to the count
            // actually written.
            chart.setPanels(panels, Arrays.copyOf(merged, count), chart.windowMs);
            // The chart is only interactive when the load completed and has data.
            fragment.binding.chart.setEnabled(loadComplete && hasData);
            // 0 means no notice: it is chosen only when the load completed and has data, and
            // clears the notice through showNotice(null). An incomplete load shows the error notice,
            // a complete load without data the removed notice.
            int messageResource = !loadComplete ? R.string.charging_diagnostics_curve_error : (hasData ? 0 : R.string.charging_diagnostics_curve_removed);
            if (messageResource == 0) {
                fragment.showNotice(null);
            } else {
                fragment.showStatus(messageResource);
            }
        }
    }
}
