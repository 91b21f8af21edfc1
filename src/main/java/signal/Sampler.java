package signal;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.Arrays;

/**
 * Turns accelerometer readings into two signals: 1010, the mean linear acceleration over the last
 * WINDOW samples in milli-g, and 1011, the motion state (1 moving, 0 still) whenever it changes.
 * Gravity is tracked per axis with a low-pass filter and taken off each reading.
 */
public final class Sampler implements SensorEventListener {
    public static final int WINDOW = 25;
    public static final float ALPHA = 0.8f;
    /** Mean linear acceleration (m/s^2) above which the car counts as moving. */
    public static final double MOVING = 0.35;

    public interface Listener {
        void onEvent(int eventType, int value, long ts);
    }

    public final Listener listener;
    public final float[] axes = new float[3];
    public final double[] window = new double[WINDOW];
    public int sampleCount;
    public int windowIndex;
    public int state;
    public double lastValue;

    public Sampler(Listener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        if (event.values == null || event.values.length < 3) {
            return;
        }
        sample(event.values[0], event.values[1], event.values[2], event.timestamp);
    }

    public synchronized void sample(float x, float y, float z, long timestamp) {
        float[] v = {x, y, z};
        double sum = 0;
        for (int i = 0; i < 3; i++) {
            // The first reading seeds the gravity estimate.
            axes[i] = sampleCount == 0 ? v[i] : ALPHA * axes[i] + (1 - ALPHA) * v[i];
            double linear = v[i] - axes[i];
            sum += linear * linear;
        }
        window[windowIndex] = Math.sqrt(sum);
        windowIndex = (windowIndex + 1) % WINDOW;
        if (sampleCount < WINDOW) {
            sampleCount++;
        }
        double mean = 0;
        for (int i = 0; i < sampleCount; i++) {
            mean += window[i];
        }
        mean /= sampleCount;
        lastValue = mean;
        listener.onEvent(1010, (int) Math.round(mean / 9.80665 * 1000.0), timestamp);
        int newState = sampleCount >= WINDOW && mean > MOVING ? 1 : 0;
        if (newState != state) {
            state = newState;
            listener.onEvent(1011, newState, timestamp);
        }
    }

    public synchronized void reset() {
        Arrays.fill(axes, 0f);
        Arrays.fill(window, 0.0);
        sampleCount = 0;
        windowIndex = 0;
        state = 0;
        lastValue = 0.0;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
