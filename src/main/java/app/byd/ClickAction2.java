/*
 * Detaches one vehicle-device listener held by a DiplusBYDDataByApi instance, with an integer kind
 * fixed at construction choosing which one. run looks up the device singleton for the stored
 * Context through its getInstance method. It then passes that device the matching listener field
 * read from the api. Kinds 0 to 21 each name one device and listener pair, and every other value,
 * negatives included, falls through to the light device. The fields are final, so one instance
 * repeats the same unregister each time it runs as a SafeRunner.VoidTask.
 */
package app.byd;

import android.content.Context;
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

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.SafeRunner;

/* Unregisters one of the API's device listeners, selected by kind. */
public final class ClickAction2 implements SafeRunner.VoidTask {
    /**
     * Selects the device and listener pair that run detaches. No range check is made, so values
     * outside 0..21 all behave like the light case.
     */
    public final int kind;
    /**
     * Owner of the listener fields. They are read at run time rather than at construction, so run
     * detaches whatever object the field holds at that moment.
     */
    public final DiplusBYDDataByApi api;
    /**
     * Context passed to each device's getInstance lookup.
     */
    public final Context context;

    @Override // com.elreto.diplus.safe.SafeRunner.VoidTask
    public final void run() {
        // Every branch ends in return, so exactly one unregisterListener call happens per run.
        switch (this.kind) {
            case 0:
                // getClass() throws NullPointerException when api is null, so a null api fails
                // here, before any device lookup. The same check opens every branch.
                this.api.getClass();
                BYDAutoSpecialDevice.getInstance(this.context).unregisterListener(this.api.specialListener);
                return;
            case 1:
                this.api.getClass();
                BYDAutoBodyworkDevice.getInstance(this.context).unregisterListener(this.api.bodyworkListener);
                return;
            case 2:
                this.api.getClass();
                BYDAutoStatisticDevice.getInstance(this.context).unregisterListener(this.api.statisticListener);
                return;
            case 3:
                this.api.getClass();
                // Uses the same statistic device as kind 2 but a different listener field,
                // statisticEventListener. Detaching both statistic listeners takes two runs, one
                // with kind 2 and one with kind 3.
                BYDAutoStatisticDevice.getInstance(this.context).unregisterListener(this.api.statisticEventListener);
                return;
            case 4:
                this.api.getClass();
                BYDAutoSettingDevice.getInstance(this.context).unregisterListener(this.api.settingListener);
                return;
            case 5:
                this.api.getClass();
                BYDAutoOtaDevice.getInstance(this.context).unregisterListener(this.api.otaListener);
                return;
            case 6:
                this.api.getClass();
                BYDAutoYunDevice.getInstance(this.context).unregisterListener(this.api.yunListener);
                return;
            case 7:
                this.api.getClass();
                BYDAutoRadarDevice.getInstance(this.context).unregisterListener(this.api.radarListener);
                return;
            case 8:
                this.api.getClass();
                BYDAutoGearboxDevice.getInstance(this.context).unregisterListener(this.api.gearboxListener);
                return;
            case 9:
                this.api.getClass();
                BYDAutoSafetyBeltDevice.getInstance(this.context).unregisterListener(this.api.safetyBeltListener);
                return;
            case 10:
                this.api.getClass();
                BYDAutoWiperDevice.getInstance(this.context).unregisterListener(this.api.wiperListener);
                return;
            case 11:
                this.api.getClass();
                BYDAutoInstrumentDevice.getInstance(this.context).unregisterListener(this.api.instrumentListener);
                return;
            case 12:
                this.api.getClass();
                BYDAutoChargingDevice.getInstance(this.context).unregisterListener(this.api.chargingListener);
                return;
            case 13:
                this.api.getClass();
                // As with kinds 2 and 3, the charging device has two listeners. Kind 12 detaches
                // chargingListener and this kind detaches chargingEventListener.
                BYDAutoChargingDevice.getInstance(this.context).unregisterListener(this.api.chargingEventListener);
                return;
            case 14:
                this.api.getClass();
                BYDAutoDoorLockDevice.getInstance(this.context).unregisterListener(this.api.doorLockListener);
                return;
            case 15:
                this.api.getClass();
                BYDAutoSensorDevice.getInstance(this.context).unregisterListener(this.api.sensorListener);
                return;
            case 16:
                this.api.getClass();
                BYDAutoSpeedDevice.getInstance(this.context).unregisterListener(this.api.speedListener);
                return;
            case 17:
                this.api.getClass();
                BYDAutoAcDevice.getInstance(this.context).unregisterListener(this.api.acListener);
                return;
            case 18:
                this.api.getClass();
                BYDAutoTyreDevice.getInstance(this.context).unregisterListener(this.api.tyreListener);
                return;
            case 19:
                this.api.getClass();
                BYDAutoADASDevice.getInstance(this.context).unregisterListener(this.api.adasListener);
                return;
            case 20:
                this.api.getClass();
                BYDAutoEnergyDevice.getInstance(this.context).unregisterListener(this.api.energyListener);
                return;
            case 21:
                this.api.getClass();
                BYDAutoEngineDevice.getInstance(this.context).unregisterListener(this.api.engineListener);
                return;
            // Reached by kind 22 and by any unlisted kind, negative ones included.
            default:
                this.api.getClass();
                BYDAutoLightDevice.getInstance(this.context).unregisterListener(this.api.lightListener);
                return;
        }
    }

    /**
     * Takes its arguments in the order api, context, kind. These are the only writes to the
     * fields.
     */
    public ClickAction2(DiplusBYDDataByApi diplusBYDDataByApi, Context context, int i) {
        this.kind = i;
        this.api = diplusBYDDataByApi;
        this.context = context;
    }
}
