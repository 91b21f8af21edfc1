/*
 * Shows a GPS trip on the shared time-series chart. A tap becomes the index of the nearest point
 * plus the number of timestamps, which are passed to the registered listener.
 */
package com.elreto.diplus.ui.modern.usage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.elreto.diplus.logic.client.LogicServiceClient;

import java.util.Collections;
import java.util.List;

public final class TripElevationChartView extends TelemetryTimeSeriesChartView {
    public List<LogicServiceClient.GpsPoint> points = Collections.emptyList();
    public long[] timestamps = new long[0];
    public OnPointSelectedListener pointSelectedListener;

    @FunctionalInterface
    public interface OnPointSelectedListener {
        /**
         * pointCount is the length of timestamps at the moment of the tap.
         */
        void onPointSelected(int index, int pointCount);
    }

    public TripElevationChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTimeSelectedListener(this::selectNearest);
    }

    private void selectNearest(long wallMs, int pixel, int top) {
        int index = nearest(wallMs);
        // A negative index from nearest, or an unset listener, ends the tap without a callback.
        if (index >= 0 && pointSelectedListener != null) {
            pointSelectedListener.onPointSelected(index, timestamps.length);
        }
    }

    public void setOnPointSelectedListener(OnPointSelectedListener listener) {
        pointSelectedListener = listener;
    }

}
