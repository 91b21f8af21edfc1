/*
 * Returns the BYD auto device chosen by a fixed integer index, obtaining it through that device
 * class's static getInstance with the stored context. The index and context are set once in the
 * constructor and read on every getDevice call, so one factory always selects the same device
 * class. Indices 0 to 28 each select a different class, and every other value, negative or larger,
 * selects the signal device.
 */
package app.byd;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.adas.BYDAutoADASDevice;
import android.hardware.bydauto.audio.BYDAutoAudioDevice;
import android.hardware.bydauto.auxiliary.BYDAutoAuxDevice;
import android.hardware.bydauto.doormirror.BYDAutoRearViewMirrorDevice;
import android.hardware.bydauto.funcnotice.BYDAutoFuncNoticeDevice;
import android.hardware.bydauto.gb.BYDAutoGBDevice;
import android.hardware.bydauto.gearbox.BYDAutoGearboxDevice;
import android.hardware.bydauto.instrument.BYDAutoInstrumentDevice;
import android.hardware.bydauto.light.BYDAutoLightDevice;
import android.hardware.bydauto.location.BYDAutoLocationDevice;
import android.hardware.bydauto.motor.BYDAutoMotorDevice;
import android.hardware.bydauto.mqtt.BYDAutoMqttDevice;
import android.hardware.bydauto.ota.BYDAutoOtaDevice;
import android.hardware.bydauto.panorama.BYDAutoPanoramaDevice;
import android.hardware.bydauto.phone.BYDAutoPhoneDevice;
import android.hardware.bydauto.pm2p5.BYDAutoPM2p5Device;
import android.hardware.bydauto.power.BYDAutoPowerDevice;
import android.hardware.bydauto.qcfs.BYDAutoQcfsDevice;
import android.hardware.bydauto.radar.BYDAutoRadarDevice;
import android.hardware.bydauto.radio.BYDAutoRadioDevice;
import android.hardware.bydauto.reminder.BYDAutoReminderDevice;
import android.hardware.bydauto.rescue.BYDAutoRescueDevice;
import android.hardware.bydauto.rse.BYDAutoRSEDevice;
import android.hardware.bydauto.safetybelt.BYDAutoSafetyBeltDevice;
import android.hardware.bydauto.security.BYDAutoSecurityDevice;
import android.hardware.bydauto.sensor.BYDAutoSensorDevice;
import android.hardware.bydauto.setting.BYDAutoSettingDevice;
import android.hardware.bydauto.signal.BYDAutoSignalDevice;
import android.hardware.bydauto.speed.BYDAutoSpeedDevice;
import android.hardware.bydauto.statistic.BYDAutoStatisticDevice;

import com.elreto.diplus.safe.BydLogger;

/** Creates the BYD auto device selected by {@code index}. */
public final class BydDeviceFactory implements BydLogger.LogSink {

    /**
     * Selector fixed at construction. Its meaning is defined only by the case table in getDevice,
     * so renumbering changes which device every existing factory returns.
     */
    public final int index;
    /**
     * Passed unchanged to each getInstance call and kept here so getDevice needs no arguments.
     */
    public final Context context;

    /**
     * Neither argument is checked, so an out-of-range index is accepted and later falls to the
     * signal device.
     */
    public BydDeviceFactory(Context context, int index) {
        this.index = index;
        this.context = context;
    }

    /**
     * Nothing is cached in this class, so whether repeated calls yield the same object is up to
     * each device class's getInstance.
     */
    @Override
    public final AbsBYDAutoDevice getDevice() {
        // Case order follows neither the imports nor the package names; for example, 17 is audio
        // and 18 is the rear-view mirror. Look up the table rather than inferring an index.
        return switch (index) {
            case 0 -> BYDAutoFuncNoticeDevice.getInstance(context);
            case 1 -> BYDAutoGBDevice.getInstance(context);
            case 2 -> BYDAutoGearboxDevice.getInstance(context);
            case 3 -> BYDAutoInstrumentDevice.getInstance(context);
            case 4 -> BYDAutoLightDevice.getInstance(context);
            case 5 -> BYDAutoLocationDevice.getInstance(context);
            case 6 -> BYDAutoADASDevice.getInstance(context);
            case 7 -> BYDAutoMotorDevice.getInstance(context);
            case 8 -> BYDAutoMqttDevice.getInstance(context);
            case 9 -> BYDAutoOtaDevice.getInstance(context);
            case 10 -> BYDAutoPanoramaDevice.getInstance(context);
            case 11 -> BYDAutoPhoneDevice.getInstance(context);
            case 12 -> BYDAutoPM2p5Device.getInstance(context);
            case 13 -> BYDAutoPowerDevice.getInstance(context);
            case 14 -> BYDAutoQcfsDevice.getInstance(context);
            case 15 -> BYDAutoRadarDevice.getInstance(context);
            case 16 -> BYDAutoRadioDevice.getInstance(context);
            case 17 -> BYDAutoAudioDevice.getInstance(context);
            case 18 -> BYDAutoRearViewMirrorDevice.getInstance(context);
            case 19 -> BYDAutoReminderDevice.getInstance(context);
            case 20 -> BYDAutoRescueDevice.getInstance(context);
            case 21 -> BYDAutoRSEDevice.getInstance(context);
            case 22 -> BYDAutoSpeedDevice.getInstance(context);
            case 23 -> BYDAutoStatisticDevice.getInstance(context);
            case 24 -> BYDAutoSettingDevice.getInstance(context);
            case 25 -> BYDAutoSecurityDevice.getInstance(context);
            case 26 -> BYDAutoSafetyBeltDevice.getInstance(context);
            case 27 -> BYDAutoSensorDevice.getInstance(context);
            case 28 -> BYDAutoAuxDevice.getInstance(context);
            // Catch-all rather than a listed index: 29, -1 or any other unlisted value returns the
            // signal device.
            default -> BYDAutoSignalDevice.getInstance(context);
        };
    }
}
