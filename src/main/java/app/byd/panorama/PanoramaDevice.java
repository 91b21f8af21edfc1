/*
 * Wraps one vehicle device type so callers can write panorama settings without building the
 * property calls themselves. Every setter passes the same property type, 1031, with one or more
 * feature ids and values to the inherited set method. A single shared instance is handed out by
 * getInstance.
 */
package app.byd.panorama;

import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoFeatureIds;

import com.elreto.diplus.service.ControlContext;

import app.byd.EventIds;

public final class PanoramaDevice extends AbsBYDAutoDevice {
    public static PanoramaDevice instance;

    /**
     * Creates the instance on the first call only; later calls return it and ignore their context
     * argument.
     */
    public static PanoramaDevice getInstance(ControlContext context) {
        if (instance == null) instance = new PanoramaDevice(context);
        return instance;
    }

    public PanoramaDevice(ControlContext context) {
        super(context);
    }

    @Override public final int getDevicetype() { return 0; }
    public final String getGetPermission() { return null; }
    public final String getSetPermission() { return null; }
    public final int[] getFeatureList() { return new int[0]; }
    public final int getType() { return 1031; }

    public final void setScreenMode(int mode) {
        int propType = 1031;
        int featureId = EventIds.panoramaScreenMode;
        set(propType, featureId, mode);
    }

    public final void setApaOutput(int value) {
        int propType = 1031;
        int featureId = BYDAutoFeatureIds.PANORAMA_APA_OUTPUT_STATUS;
        set(propType, featureId, value);
    }

    /**
     * Writes the same value, 7, that setPanoramaDefaults uses for this feature.
     */
    public final void resetOutputState() {
        int propType = 1031;
        int featureId = BYDAutoFeatureIds.PANORAMA_OUTPUT_STATE_SET;
        set(propType, featureId, 7);
    }

    public final void setPanoramaDefaults() {
        int propType = 1031;
        // Paired by index with values below, so the two arrays must stay the same length and
        // order: output state gets 7, screen mode 0, rotation 1, both output statuses 0.
        int[] featureIds = new int[]{
                BYDAutoFeatureIds.PANORAMA_OUTPUT_STATE_SET,
                EventIds.panoramaScreenMode,
                BYDAutoFeatureIds.PANORAMA_ROTATION_SET,
                BYDAutoFeatureIds.PANORAMA_APA_OUTPUT_STATUS,
                BYDAutoFeatureIds.PANORAMA_APA_OUTPUT_STATUS2
        };
        int[] values = new int[]{7, 0, 1, 0, 0};
        set(propType, featureIds, values);
    }
}
