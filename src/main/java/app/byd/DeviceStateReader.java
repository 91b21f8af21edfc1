/*
 * Reads a snapshot of one BYD vehicle device and feeds it into either the matching listener
 * callback or the shared DiplusBYDDataByApi, and builds the listener object a feature needs. The
 * kind number fixed at construction selects both behaviours: onDevice runs the device read for
 * that kind, and getInstance returns the listener for it. One instance can therefore serve as a
 * feature's listener factory and as its initial-state reader. Readings go either through listener
 * callbacks, the same path a live change event takes, or straight into API fields and handle
 * methods.
 */
package app.byd;

import android.hardware.IBYDAutoListener;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.ac.BYDAutoAcDevice;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.hardware.bydauto.charging.BYDAutoChargingDevice;
import android.hardware.bydauto.radar.BYDAutoRadarDevice;
import android.hardware.bydauto.statistic.BYDAutoStatisticDevice;
import android.os.Build;

import com.elreto.diplus.safe.DiplusBYDDataByApi;

/* Reads the current state of a device into its listener or the API, and creates listeners, selected by kind. */
public final class DeviceStateReader implements DiplusBYDDataByApi.FeatureCallback, DiplusBYDDataByApi.InstanceFactory {
    /**
     * Fixed at construction. Kinds 1, 4 and 10 have no case of their own in onDevice, so they
     * share the AC branch with every value not listed there.
     */
    public final int kind;
    /**
     * Shared state holder: some branches write its fields directly, others pass readings to its
     * handleStatisticEvent or handleChargingEvent methods.
     */
    public final DiplusBYDDataByApi api;

    @Override // com.elreto.diplus.safe.DiplusBYDDataByApi.FeatureCallback
    public final void onDevice(AbsBYDAutoDevice absBYDAutoDevice, IBYDAutoListener iBYDAutoListener) {
        switch (this.kind) {
            // Temperature unit plus current readings for positions 4 and 1, each delivered through
            // onTemperatureChanged as if the value had just changed.
            case 0:
                BYDAutoAcDevice bYDAutoAcDevice = (BYDAutoAcDevice) absBYDAutoDevice;
                AcListener acListener = (AcListener) iBYDAutoListener;
                this.api.getClass();
                // The unit is written before the two temperature callbacks run, so the API already
                // holds it when the listener receives the readings.
                this.api.temperatureUnit = bYDAutoAcDevice.getTemperatureUnit();
                acListener.onTemperatureChanged(4, bYDAutoAcDevice.getTemprature(4));
                acListener.onTemperatureChanged(1, bYDAutoAcDevice.getTemprature(1));
                return;
            case 1:
            case 4:
            case 10:
            default:
                BYDAutoAcDevice bYDAutoAcDevice2 = (BYDAutoAcDevice) absBYDAutoDevice;
                AcListener acListener2 = (AcListener) iBYDAutoListener;
                this.api.getClass();
                this.api.acStartState = bYDAutoAcDevice2.getAcStartState();
                acListener2.onAcCycleModeChanged(bYDAutoAcDevice2.getAcCycleMode());
                acListener2.onAcWindModeChanged(bYDAutoAcDevice2.getAcWindMode());
                int i8 = EventIds.acEventId;
                // The get call takes an array of event ids and the expected value type; here the
                // single id acEventId is read as an int and forwarded together with that id.
                acListener2.onDataEventChanged(i8, bYDAutoAcDevice2.get(new int[]{i8}, Integer.TYPE));
                return;
            case 2:
                BYDAutoBodyworkDevice bYDAutoBodyworkDevice = (BYDAutoBodyworkDevice) absBYDAutoDevice;
                BodyworkListener bodyworkListener = (BodyworkListener) iBYDAutoListener;
                // A negative stored battery value means none has been received yet; once the API
                // holds a value of zero or more, this branch reads nothing.
                if (this.api.batteryPowerHev < 0.0d) {
                    double batteryPowerHEV = bYDAutoBodyworkDevice.getBatteryPowerHEV();
                    if (batteryPowerHEV < 0.0d) {
                        // If the direct reading is also negative, the capacity is scaled down by
                        // ten, so a capacity of 825 becomes 82.5.
                        batteryPowerHEV = bYDAutoBodyworkDevice.getBatteryCapacity() / 10.0d;
                    }
                    bodyworkListener.onBatteryPowerHEVChanged(batteryPowerHEV);
                    return;
                }
                return;
            case 3:
                BYDAutoStatisticDevice bYDAutoStatisticDevice = (BYDAutoStatisticDevice) absBYDAutoDevice;
                StatisticListener statisticListener = (StatisticListener) iBYDAutoListener;
                // Mileage is pushed only until the API records that a mileage value has arrived,
                // so later calls do not overwrite live data with a polled read.
                if (!this.api.totalMileageReceived) {
                    statisticListener.onTotalMileageValueChanged(bYDAutoStatisticDevice.getTotalMileageValue());
                    return;
                }
                return;
            // Kinds 5 to 9 each read one statistic event id as an int and pass it straight to the
            // API handler; the listener argument is cast but takes no part in delivery.
            case 5:
                BYDAutoStatisticDevice bYDAutoStatisticDevice2 = (BYDAutoStatisticDevice) absBYDAutoDevice;
                DiplusBYDDataByApi.DataEventListener dataEventListener = (DiplusBYDDataByApi.DataEventListener) iBYDAutoListener;
                this.api.getClass();
                int i = EventIds.statisticEvent1;
                this.api.handleStatisticEvent(i, bYDAutoStatisticDevice2.get(new int[]{i}, Integer.TYPE));
                return;
            case 6:
                BYDAutoStatisticDevice bYDAutoStatisticDevice3 = (BYDAutoStatisticDevice) absBYDAutoDevice;
                DiplusBYDDataByApi.DataEventListener dataEventListener2 = (DiplusBYDDataByApi.DataEventListener) iBYDAutoListener;
                this.api.getClass();
                int i2 = EventIds.statisticEvent2;
                this.api.handleStatisticEvent(i2, bYDAutoStatisticDevice3.get(new int[]{i2}, Integer.TYPE));
                return;
            case 7:
                BYDAutoStatisticDevice bYDAutoStatisticDevice4 = (BYDAutoStatisticDevice) absBYDAutoDevice;
                DiplusBYDDataByApi.DataEventListener dataEventListener3 = (DiplusBYDDataByApi.DataEventListener) iBYDAutoListener;
                this.api.getClass();
                int i3 = EventIds.statisticEvent3;
                this.api.handleStatisticEvent(i3, bYDAutoStatisticDevice4.get(new int[]{i3}, Integer.TYPE));
                return;
            case 8:
                BYDAutoStatisticDevice bYDAutoStatisticDevice5 = (BYDAutoStatisticDevice) absBYDAutoDevice;
                DiplusBYDDataByApi.DataEventListener dataEventListener4 = (DiplusBYDDataByApi.DataEventListener) iBYDAutoListener;
                this.api.getClass();
                int i4 = EventIds.statisticEvent4;
                this.api.handleStatisticEvent(i4, bYDAutoStatisticDevice5.get(new int[]{i4}, Integer.TYPE));
                return;
            case 9:
                BYDAutoStatisticDevice bYDAutoStatisticDevice6 = (BYDAutoStatisticDevice) absBYDAutoDevice;
                DiplusBYDDataByApi.DataEventListener dataEventListener5 = (DiplusBYDDataByApi.DataEventListener) iBYDAutoListener;
                this.api.getClass();
                int i5 = EventIds.statisticEvent5;
                this.api.handleStatisticEvent(i5, bYDAutoStatisticDevice6.get(new int[]{i5}, Integer.TYPE));
                return;
            // Kinds 11 to 13 follow the same pattern for the charging device, routing to
            // handleChargingEvent.
            case 11:
                BYDAutoChargingDevice bYDAutoChargingDevice = (BYDAutoChargingDevice) absBYDAutoDevice;
                DiplusBYDDataByApi.DataEventListener dataEventListener6 = (DiplusBYDDataByApi.DataEventListener) iBYDAutoListener;
                this.api.getClass();
                int i6 = EventIds.chargingIntEvent;
                this.api.handleChargingEvent(i6, bYDAutoChargingDevice.get(new int[]{i6}, Integer.TYPE));
                return;
            case 12:
                BYDAutoChargingDevice bYDAutoChargingDevice2 = (BYDAutoChargingDevice) absBYDAutoDevice;
                DiplusBYDDataByApi.DataEventListener dataEventListener7 = (DiplusBYDDataByApi.DataEventListener) iBYDAutoListener;
                this.api.getClass();
                int i7 = EventIds.chargingDoubleEvent;
                // This event is requested as Double.TYPE, unlike the int reads in the neighbouring
                // cases.
                this.api.handleChargingEvent(i7, bYDAutoChargingDevice2.get(new int[]{i7}, Double.TYPE));
                return;
            case 13:
                BYDAutoChargingDevice bYDAutoChargingDevice3 = (BYDAutoChargingDevice) absBYDAutoDevice;
                DiplusBYDDataByApi.DataEventListener dataEventListener8 = (DiplusBYDDataByApi.DataEventListener) iBYDAutoListener;
                this.api.getClass();
                // The event id is written as a literal here instead of coming from EventIds, and
                // the same number is used both to read and to label the value.
                this.api.handleChargingEvent(1132462136, bYDAutoChargingDevice3.get(new int[]{1132462136}, Integer.TYPE));
                return;
            case 14:
                BYDAutoRadarDevice bYDAutoRadarDevice = (BYDAutoRadarDevice) absBYDAutoDevice;
                RadarListener radarListener = (RadarListener) iBYDAutoListener;
                this.api.getClass();
                // Radar distances are read only on API level 29 or higher; on older versions this
                // kind does nothing and radarDistances is left unchanged.
                if (Build.VERSION.SDK_INT >= 29) {
                    this.api.radarDistances = bYDAutoRadarDevice.getAllRadarDistance();
                    return;
                }
                return;
        }
    }

    @Override // com.elreto.diplus.safe.DiplusBYDDataByApi.InstanceFactory
    public final Object getInstance() {
        // Each call builds a new listener around the shared API. Kind 1 gets SpecialDataListener,
        // kind 4 gets a dispatcher in mode 0, and every other kind gets mode 1.
        switch (this.kind) {
            case 1:
                this.api.getClass();
                return new SpecialDataListener(this.api);
            case 4:
                this.api.getClass();
                return new DiplusBYDDataByApi.DataEventListener(new ApiEventDispatcher(this.api, 0));
            default:
                this.api.getClass();
                return new DiplusBYDDataByApi.DataEventListener(new ApiEventDispatcher(this.api, 1));
        }
    }

    /**
     * Stores only the two references; nothing is read or created until onDevice or getInstance is
     * called.
     */
    public DeviceStateReader(DiplusBYDDataByApi diplusBYDDataByApi, int i) {
        this.kind = i;
        this.api = diplusBYDDataByApi;
    }
}
