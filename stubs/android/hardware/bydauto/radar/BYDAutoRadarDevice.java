package android.hardware.bydauto.radar;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Radar device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoRadarDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1029;
    public static final int ALL_RADAR_DISTANCE = 67475312;
    public static final int RADAR_OBSTACLE_DISTANCE = 67437104;
    private static BYDAutoRadarDevice instance;

    public static synchronized BYDAutoRadarDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoRadarDevice(context);
        return instance;
    }

    private BYDAutoRadarDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    public int[] getAllRadarDistance() {
        return get(DEVICE_TYPE, new int[]{ALL_RADAR_DISTANCE + 1, ALL_RADAR_DISTANCE + 2, ALL_RADAR_DISTANCE + 3, ALL_RADAR_DISTANCE + 4, ALL_RADAR_DISTANCE + 5, ALL_RADAR_DISTANCE + 6, ALL_RADAR_DISTANCE + 7, ALL_RADAR_DISTANCE + 8});
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoRadarListener)) return;
        AbsBYDAutoRadarListener l = (AbsBYDAutoRadarListener) listener;
        if (featureId > RADAR_OBSTACLE_DISTANCE && featureId < RADAR_OBSTACLE_DISTANCE + 16) l.onRadarObstacleDistanceChanged(featureId - RADAR_OBSTACLE_DISTANCE, v.intValue);
    }
}
