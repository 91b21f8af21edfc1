package com.elreto.diplus.host.persistent;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.hardware.bydauto.charging.BYDAutoChargingDevice;
import android.hardware.bydauto.speed.BYDAutoSpeedDevice;
import android.hardware.bydauto.statistic.BYDAutoStatisticDevice;
import android.os.Binder;
import android.os.Looper;

import com.elreto.diplus.logic.AgentSignalBatch;
import com.elreto.diplus.service.AgentCallback;
import com.elreto.diplus.service.IMainService;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.service.SignedLogicHostService;
import com.elreto.logic.telemetry.vehicle.VehicleDetailSnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What reaches the data service reaches the logic host: signal batches, the KPL agent, the main service as client. */
@RunWith(RobolectricTestRunner.class)
public class HostWiringTest {
    private P2000Service service;

    @Before
    public void startHost() throws Exception {
        com.elreto.diplus.ProgramJoin.power(1);
        service = Robolectric.buildService(SignedLogicHostService.class).create().get().hostService;
        waitFor(() -> service.persistentHost != null && service.persistentHost.running);
        assertTrue(service.persistentHost.running);
    }

    @After
    public void stopHost() {
        service.close();
    }

    @Test
    public void pushedSignalsReachTheConditionsSource() throws Exception {
        // A complete batch: signal 22 holds the int 7.
        service.pushSignals(new AgentSignalBatch(2, 1L, 1L, true, false, true, 0L,
                new int[] {22}, new byte[] {1}, new int[] {7}, null, null, null));
        PersistentLogicHost host = service.persistentHost;
        waitFor(() -> host.dataCache.lookup(22).present);
        assertEquals(7, host.stateDispatcher.valueAt(22).value);
    }

    @Test
    public void theKplAgentHoldsTheParkedScreen() throws Exception {
        AgentCallback agent = new AgentCallback.KplServiceStub() {
            @Override public boolean renewScreenHold(long tag, long deadline) { return true; }
        };
        service.registerAgent(agent);
        waitFor(() -> service.persistentHost.sensorHub.remote == agent);
        assertEquals(agent, service.persistentHost.sensorHub.remote);
    }

    @Test
    public void theMainServiceCountsAsAClient() throws Exception {
        service.setStateListener(IMainService.Stub.asInterface(new Binder()));
        waitFor(service::isConnected);
        assertTrue(service.isConnected());
    }

    /** The telemetry recorder's sample holds the car's speed, charge and charging gun as the SDK listeners keep them. */
    @Test
    public void telemetrySampleHoldsTheCarsReadings() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        com.elreto.diplus.ProgramJoin.set(BYDAutoSpeedDevice.getInstance(context), BYDAutoSpeedDevice.SPEED, 0, 50.0);
        com.elreto.diplus.ProgramJoin.set(BYDAutoStatisticDevice.getInstance(context), BYDAutoStatisticDevice.ELEC_PERCENTAGE, 0, 70.0);
        com.elreto.diplus.ProgramJoin.set(BYDAutoChargingDevice.getInstance(context), BYDAutoChargingDevice.CHARGING_GUN_STATE, 3, BYDAutoEventValue.NO_VALUE);
        com.elreto.diplus.ProgramJoin.set(BYDAutoChargingDevice.getInstance(context), BYDAutoChargingDevice.CHARGING_POWER, 0, 7.2);
        waitFor(() -> service.getData().peak == 7.2);
        VehicleDetailSnapshot sample = service.persistentHost.locationService.buildSnapshot(1L);
        assertEquals(50.0, sample.speed, 0);
        assertEquals(70.0, sample.soc, 0);
        assertEquals(2, sample.chargingPhase);
    }

    /** The fisheye view's source is idle while the car drives in gear (its speed, not the accelerator's depth). */
    @Test
    public void fisheyeSourceIsIdleWhileTheCarDrives() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        com.elreto.diplus.ProgramJoin.set(android.hardware.bydauto.gearbox.BYDAutoGearboxDevice.getInstance(context),
                android.hardware.bydauto.gearbox.BYDAutoGearboxDevice.GEARBOX_AUTO_MODE_TYPE, 4, BYDAutoEventValue.NO_VALUE);
        com.elreto.diplus.ProgramJoin.set(BYDAutoSpeedDevice.getInstance(context), BYDAutoSpeedDevice.SPEED, 0, 50.0);
        waitFor(() -> service.getData().gear != 0 && service.getData().capacity == 50.0);
        assertTrue(service.getData().gear != 0);
        org.junit.Assert.assertFalse(service.persistentHost.detector.source.isActive());
    }
}
