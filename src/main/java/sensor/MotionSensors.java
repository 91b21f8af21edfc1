package sensor;

import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The gyroscope and accelerometer listeners of a link session and whether each is registered;
 * closing the session unregisters those that are.
 */
public final class MotionSensors {
    /** What the session gives the sensors; the link manager gives nothing beyond the defaults. */
    public interface SensorHost {
    }

    public final SensorHost host;
    public SensorManager sensorManager;
    public SensorEventListener gyroListener;
    public SensorEventListener accelListener;
    public boolean gyroRegistered;
    public boolean accelRegistered;

    public MotionSensors(SensorHost host) {
        this.host = host;
    }
}
