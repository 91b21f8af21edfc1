/*
 * Forwards stored vehicle data values to a data listener, and reads the light device's current
 * state into the light listener and the stored data. accept uses the kind number fixed at
 * construction to pick exactly one field of the stored data and the setter that receives it.
 * onDevice ignores kind and always performs the same light read, so one class serves both roles.
 */
package app.byd;

import android.hardware.IBYDAutoListener;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.light.BYDAutoLightDevice;
import android.os.Build;
import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;
import com.elreto.diplus.safe.DiplusBYDDataListener;
import com.elreto.diplus.safe.DiplusDataListener;

/* Passes a stored data value to the listener method selected by kind, and reads the light device state. */
public final class LightStateListener2 implements DiplusBYDDataByApi.FeatureCallback, DiplusBYDDataListener.RemoteConsumer {
    /**
     * Consulted only by accept; onDevice behaves the same for every kind.
     */
    public final int kind;
    /**
     * Data object both read by accept and written by onDevice through setIndexedFlag.
     */
    public final DiplusBYDDataLT data;

    @Override // com.elreto.diplus.safe.DiplusBYDDataListener.RemoteConsumer
    public final void accept(Object obj) throws RemoteException {
        int i = this.kind;
        // Held as the DiplusBYDData supertype because every field read below is reached through
        // it.
        DiplusBYDData diplusBYDData = this.data;
        switch (i) {
            case 1:
                DiplusDataListener diplusDataListener = (DiplusDataListener) obj;
                diplusDataListener.setDouble23(diplusBYDData.secondScaledValue);
                return;
            case 2:
                DiplusDataListener diplusDataListener2 = (DiplusDataListener) obj;
                diplusDataListener2.setInt70(diplusBYDData.waterTemperature);
                return;
            case 3:
                DiplusDataListener diplusDataListener3 = (DiplusDataListener) obj;
                diplusDataListener3.setInt14(diplusBYDData.totalMileage);
                return;
            case 4:
                DiplusDataListener diplusDataListener4 = (DiplusDataListener) obj;
                diplusDataListener4.setDouble25(diplusBYDData.eventCodevValue);
                return;
            case 5:
                DiplusDataListener diplusDataListener5 = (DiplusDataListener) obj;
                diplusDataListener5.setDouble10(diplusBYDData.engineNegatedReading);
                return;
            case 6:
                DiplusDataListener diplusDataListener6 = (DiplusDataListener) obj;
                diplusDataListener6.setDouble24(diplusBYDData.eventCodeAValue);
                return;
            case 7:
                DiplusDataListener diplusDataListener7 = (DiplusDataListener) obj;
                diplusDataListener7.setLong66(diplusBYDData.lastUpdateTime);
                return;
            case 8:
                DiplusDataListener diplusDataListener8 = (DiplusDataListener) obj;
                diplusDataListener8.setInt31(diplusBYDData.updateCount);
                return;
            case 9:
                DiplusDataListener diplusDataListener9 = (DiplusDataListener) obj;
                diplusDataListener9.setDouble22(diplusBYDData.firstScaledValue);
                return;
            case 10:
                DiplusDataListener diplusDataListener10 = (DiplusDataListener) obj;
                diplusDataListener10.setDouble21(diplusBYDData.thirdTemperature);
                return;
            // Kind 11 is the only case that sends two values, total and then percent, in one call.
            case 11:
                DiplusDataListener diplusDataListener11 = (DiplusDataListener) obj;
                diplusDataListener11.setInt8(diplusBYDData.total);
                diplusDataListener11.setDouble4(diplusBYDData.percent);
                return;
            case 12:
                DiplusDataListener diplusDataListener12 = (DiplusDataListener) obj;
                diplusDataListener12.setDouble19(diplusBYDData.firstTemperature);
                return;
            case 13:
                DiplusDataListener diplusDataListener13 = (DiplusDataListener) obj;
                diplusDataListener13.setInt13(diplusBYDData.bodyworkRangeValue);
                return;
            case 14:
                DiplusDataListener diplusDataListener14 = (DiplusDataListener) obj;
                diplusDataListener14.setInt44(diplusBYDData.brake);
                return;
            case 15:
                DiplusDataListener diplusDataListener15 = (DiplusDataListener) obj;
                diplusDataListener15.setInt9(diplusBYDData.engineNegatedValue);
                return;
            case 16:
                DiplusDataListener diplusDataListener16 = (DiplusDataListener) obj;
                diplusDataListener16.setInt34(diplusBYDData.eventCodeHValue);
                return;
            case 17:
                DiplusDataListener diplusDataListener17 = (DiplusDataListener) obj;
                diplusDataListener17.setInt43(diplusBYDData.engineLevel);
                return;
            case 18:
                DiplusDataListener diplusDataListener18 = (DiplusDataListener) obj;
                diplusDataListener18.setDouble26(diplusBYDData.eventCodewValue);
                return;
            case 19:
                DiplusDataListener diplusDataListener19 = (DiplusDataListener) obj;
                diplusDataListener19.setDouble12(diplusBYDData.bodyworkDoubleValue);
                return;
            // Kind 0 and any value outside 1 to 19 fall through here and send secondTemperature.
            default:
                DiplusDataListener diplusDataListener20 = (DiplusDataListener) obj;
                diplusDataListener20.setDouble20(diplusBYDData.secondTemperature);
                return;
        }
    }

    @Override // com.elreto.diplus.safe.DiplusBYDDataByApi.FeatureCallback
    public final void onDevice(AbsBYDAutoDevice absBYDAutoDevice, IBYDAutoListener iBYDAutoListener) {
        BYDAutoLightDevice bYDAutoLightDevice = (BYDAutoLightDevice) absBYDAutoDevice;
        LightStateListener lightStateListener = (LightStateListener) iBYDAutoListener;
        // Every read below needs API level 29 or higher; on older versions neither the listener
        // nor the stored flags change.
        if (Build.VERSION.SDK_INT >= 29) {
            // Both turn light sides are reported through the same callback, side 1 first and then
            // side 2.
            lightStateListener.onTurnLightStateChanged(bYDAutoLightDevice.getTurnLightState(1));
            lightStateListener.onTurnLightStateChanged(bYDAutoLightDevice.getTurnLightState(2));
            // Each indexed flag is true only when its light status equals exactly 1; any other
            // status value clears the flag.
            this.data.setIndexedFlag(1, bYDAutoLightDevice.getLightStatus(1) == 1);
            this.data.setIndexedFlag(2, bYDAutoLightDevice.getLightStatus(2) == 1);
            this.data.setIndexedFlag(3, bYDAutoLightDevice.getLightStatus(3) == 1);
            this.data.setIndexedFlag(6, bYDAutoLightDevice.getLightStatus(6) == 1);
            // Flag 7 is also set when the light switch event reads 1. Because of the short-circuit
            // OR, that event is queried only when status 7 is not 1.
            this.data.setIndexedFlag(7, bYDAutoLightDevice.getLightStatus(7) == 1 || bYDAutoLightDevice.get(new int[]{EventIds.eventLightSwitch}, Integer.TYPE).intValue == 1);
            this.data.setIndexedFlag(8, bYDAutoLightDevice.getLightStatus(8) == 1);
            lightStateListener.onDayTimeLightChanged(bYDAutoLightDevice.getDayTimeLightState());
            int i = EventIds.eventLightState;
            // Unlike the flags above, the light state event value goes to the listener's generic
            // data event callback together with its id, not into the stored data.
            lightStateListener.onDataEventChanged(i, bYDAutoLightDevice.get(new int[]{i}, Integer.TYPE));
        }
    }

    /**
     * Stores only the references; no read happens until accept or onDevice is called.
     */
    public LightStateListener2(DiplusBYDDataLT diplusBYDDataLT, int i) {
        this.kind = i;
        this.data = diplusBYDDataLT;
    }
}
