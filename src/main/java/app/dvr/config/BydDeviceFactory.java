/*
 * Wraps an Android context and an integer type code and exposes them through several callback
 * interfaces, so one object can serve SafeRunner as a task and DiplusBYDDataByApi as a device
 * source and an instance factory. getInstance maps codes 3 to 24 onto BYD auto device singletons,
 * and every other code gives the Ac device. call reads a value instead: total mileage for code 0,
 * a camera probe summary for code 1, and the VIN for any other code. getDevice ignores the code
 * and always returns the energy device.
 */
package app.dvr.config;

import android.content.Context;
import android.hardware.BmmCameraInfo;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.ac.BYDAutoAcDevice;
import android.hardware.bydauto.adas.BYDAutoADASDevice;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.hardware.bydauto.charging.BYDAutoChargingDevice;
import android.hardware.bydauto.doorlock.BYDAutoDoorLockDevice;
import android.hardware.bydauto.energy.BYDAutoEnergyDevice;
import android.hardware.bydauto.engine.BYDAutoEngineDevice;
import android.hardware.bydauto.gearbox.BYDAutoGearboxDevice;
import android.hardware.bydauto.instrument.BYDAutoInstrumentDevice;
import android.hardware.bydauto.light.BYDAutoLightDevice;
import android.hardware.bydauto.ota.BYDAutoOtaDevice;
import android.hardware.bydauto.radar.BYDAutoRadarDevice;
import android.hardware.bydauto.safetybelt.BYDAutoSafetyBeltDevice;
import android.hardware.bydauto.sensor.BYDAutoSensorDevice;
import android.hardware.bydauto.setting.BYDAutoSettingDevice;
import android.hardware.bydauto.special.BYDAutoSpecialDevice;
import android.hardware.bydauto.speed.BYDAutoSpeedDevice;
import android.hardware.bydauto.statistic.BYDAutoStatisticDevice;
import android.hardware.bydauto.tyre.BYDAutoTyreDevice;
import android.hardware.bydauto.wiper.BYDAutoWiperDevice;
import android.hardware.bydauto.yun.BYDAutoYunDevice;

import app.calverel.CameraLoader;
import com.elreto.diplus.safe.BydLogger;
import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.SafeRunner;

public final class BydDeviceFactory implements SafeRunner.ResultTask, DiplusBYDDataByApi.DeviceSource, DiplusBYDDataByApi.InstanceFactory, BydLogger.LogSink {
    /**
     * The same code is read by both getInstance and call, but the two switches number their cases
     * independently. For example, code 0 means mileage in call and the Ac device in getInstance.
     */
    public final int type;
    public final Context context;

    public BydDeviceFactory(Context context, int type) {
        this.type = type;
        this.context = context;
    }

    @Override
    public Object getInstance() {
        // Codes 11 and 12 both give the statistic device, and 13 and 14 both give the charging
        // device. Codes 0 to 2 and anything outside 3 to 24 fall through to the Ac device.
        switch (this.type) {
            case 3:
                return BYDAutoTyreDevice.getInstance(this.context);
            case 4:
                return BYDAutoLightDevice.getInstance(this.context);
            case 5:
                return BYDAutoEnergyDevice.getInstance(this.context);
            case 6:
                return BYDAutoSpecialDevice.getInstance(this.context);
            case 7:
                return BYDAutoSpeedDevice.getInstance(this.context);
            case 8:
                return BYDAutoEngineDevice.getInstance(this.context);
            case 9:
                return BYDAutoInstrumentDevice.getInstance(this.context);
            case 10:
                return BYDAutoBodyworkDevice.getInstance(this.context);
            case 11:
                return BYDAutoStatisticDevice.getInstance(this.context);
            case 12:
                return BYDAutoStatisticDevice.getInstance(this.context);
            case 13:
                return BYDAutoChargingDevice.getInstance(this.context);
            case 14:
                return BYDAutoChargingDevice.getInstance(this.context);
            case 15:
                return BYDAutoDoorLockDevice.getInstance(this.context);
            case 16:
                return BYDAutoSensorDevice.getInstance(this.context);
            case 17:
                return BYDAutoSettingDevice.getInstance(this.context);
            case 18:
                return BYDAutoADASDevice.getInstance(this.context);
            case 19:
                return BYDAutoOtaDevice.getInstance(this.context);
            case 20:
                return BYDAutoWiperDevice.getInstance(this.context);
            case 21:
                return BYDAutoYunDevice.getInstance(this.context);
            case 22:
                return BYDAutoRadarDevice.getInstance(this.context);
            case 23:
                return BYDAutoGearboxDevice.getInstance(this.context);
            case 24:
                return BYDAutoSafetyBeltDevice.getInstance(this.context);
            default:
                return BYDAutoAcDevice.getInstance(this.context);
        }
    }

    @Override
    public Object call() {
        switch (this.type) {
            case 0:
                // The raw total mileage value is scaled by 1000 before it is returned boxed, so a
                // reading of 12 is returned as 12000.
                return BYDAutoStatisticDevice.getInstance(context).getTotalMileageValue() * 1000;
            case 1: {
                // The needsInit check and the init call both run inside the lock on
                // CameraLoader.class. Other code that locks on the same class therefore sees the
                // check and the init as one step.
                synchronized (CameraLoader.class) {
                    if (CameraLoader.needsInit) {
                        CameraLoader.init(this.context);
                    }
                }
                androidx.constraintlayout.core.state.b probeTask = new androidx.constraintlayout.core.state.b(29);
                // This flag becomes 1 only when neither panorama camera id is found and the apa
                // lookups run. It is reported as the second field of the result.
                int fallback = 0;
                ((Integer) SafeRunner.callOrDefault(probeTask, 0)).intValue();
                // A negative id means the lookup found nothing, so "pano_l" is tried only when
                // "pano_h" is missing. The result is stored in the shared static
                // CameraLoader.cameraId, where other readers of CameraLoader see it.
                if ((CameraLoader.cameraId = BmmCameraInfo.getCameraId("pano_h")) < 0) {
                    CameraLoader.cameraId = BmmCameraInfo.getCameraId("pano_l");
                }
                int cameraId = CameraLoader.cameraId;
                if (cameraId < 0) {
                    // no panorama camera, fall back to the parking-assist camera
                    cameraId = BmmCameraInfo.getCameraId("apa");
                    if (cameraId < 0) {
                        cameraId = BmmCameraInfo.getCameraId("byd_apa");
                    }
                    // The final id is written back to the shared field even if it is still
                    // negative after both apa names fail.
                    CameraLoader.cameraId = cameraId;
                    fallback = 1;
                }
                // The result is five comma-separated fields: id, fallback flag, status, mode,
                // flags. For example, a panorama camera found at id 2 gives "2,0," followed by the
                // three CameraLoader values.
                return cameraId + "," + fallback + "," + CameraLoader.cameraStatus + "," + CameraLoader.cameraMode + ","
                        + CameraLoader.cameraFlags;
            }
            default:
                // Every code other than 0 and 1 returns the VIN from the bodywork device.
                return BYDAutoBodyworkDevice.getInstance(this.context).getAutoVIN();
        }
    }

    @Override
    public AbsBYDAutoDevice getDevice() {
        // This method ignores type, so it returns the energy device even for a factory built for
        // another code.
        return BYDAutoEnergyDevice.getInstance(this.context);
    }
}
