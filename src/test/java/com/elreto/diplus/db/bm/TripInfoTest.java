package com.elreto.diplus.db.bm;

import static com.elreto.diplus.ProgramJoin.set;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.charging.BYDAutoChargingDevice;
import android.hardware.bydauto.statistic.BYDAutoStatisticDevice;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.ui.modern.setting.ModernSettingsHelpers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A trip records the car's energy readings as the vehicle listeners keep them. */
@RunWith(RobolectricTestRunner.class)
public class TripInfoTest {
    @After
    public void forgetCar() {
        AbsBYDAutoDevice.resetAll();
    }

    @Test
    public void tripTakesStartAndEndReadings() {
        Context context = RuntimeEnvironment.getApplication();
        BYDAutoStatisticDevice stats = BYDAutoStatisticDevice.getInstance(context);
        DiplusBYDDataByApi model = new DiplusBYDDataByApi(context);
        ModernSettingsHelpers.startApi(model, context, 0);
        set(stats, BYDAutoStatisticDevice.TOTAL_ELEC_CON, 0, 1234.5);
        set(stats, BYDAutoStatisticDevice.ELEC_PERCENTAGE, 0, 80.0);
        set(stats, BYDAutoStatisticDevice.MILEAGE_NUMBER + 2, 12340, BYDAutoEventValue.NO_VALUE);
        TripInfo trip = new TripInfo();
        trip.loadStart(model);
        assertEquals(1234.5, trip.getElecConStart(), 0);
        assertEquals(80.0, trip.getElecPerStart(), 0);

        set(stats, BYDAutoStatisticDevice.TOTAL_ELEC_CON, 0, 1241.0);
        set(stats, BYDAutoStatisticDevice.ELEC_PERCENTAGE, 0, 74.5);
        set(stats, BYDAutoStatisticDevice.MILEAGE_NUMBER + 2, 12465, BYDAutoEventValue.NO_VALUE);
        set(BYDAutoChargingDevice.getInstance(context), BYDAutoChargingDevice.CHARGING_GUN_STATE, 3, BYDAutoEventValue.NO_VALUE);
        trip.updateEnd(model);
        assertEquals(1241.0, trip.getElecConEnd(), 0);
        assertEquals(74.5, trip.getElecPerEnd(), 0);
        assertEquals(3, trip.getGunState());
        // the odometer is in tenths of a kilometre: 12340 to 12465 is a 12.5 km trip
        assertEquals(12.5, trip.getMileage(), 1e-9);
    }
}
