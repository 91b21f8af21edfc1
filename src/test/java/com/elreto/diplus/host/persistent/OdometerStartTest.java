package com.elreto.diplus.host.persistent;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.statistic.BYDAutoStatisticDevice;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.service.SignedLogicHostService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OdometerStartTest {
    /** The logic's start keeps the car's odometer in the settings, in metres (the model holds tenths of km). */
    @Test
    public void logicStartKeepsTheCarsOdometer() throws Exception {
        ProgramJoin.power(1);
        ProgramJoin.set(BYDAutoStatisticDevice.getInstance(RuntimeEnvironment.getApplication()),
                BYDAutoStatisticDevice.MILEAGE_NUMBER + 2, 12340, BYDAutoEventValue.NO_VALUE);
        P2000Service service = Robolectric.buildService(SignedLogicHostService.class).create().get().hostService;
        try {
            waitFor(() -> service.persistentHost != null && service.persistentHost.running);
            assertEquals(1234000.0, service.settings.mileage, 0);
        } finally {
            service.close();
        }
    }
}
