package com.elreto.diplus.safe;

import static com.elreto.diplus.ProgramJoin.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.BYDAutoFeatureIds;
import android.hardware.bydauto.ac.BYDAutoAcDevice;
import android.hardware.bydauto.adas.BYDAutoADASDevice;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.hardware.bydauto.gearbox.BYDAutoGearboxDevice;
import android.hardware.bydauto.light.BYDAutoLightDevice;
import android.hardware.bydauto.ota.BYDAutoOtaDevice;
import android.hardware.bydauto.speed.BYDAutoSpeedDevice;
import android.hardware.bydauto.statistic.BYDAutoStatisticDevice;
import android.hardware.bydauto.wiper.BYDAutoWiperDevice;

import app.byd.BydDevice;
import app.byd.EventIds;
import app.vehicle.DiplusStateSync;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.host.persistent.PersistentTelemetryHost;
import com.elreto.diplus.service.ControlContext;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.ui.modern.setting.ModernSettingsHelpers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The car's readings reach the data model through its SDK listeners; a control call reaches the car. */
@RunWith(RobolectricTestRunner.class)
public class VehicleModelTest {
    final Context context = RuntimeEnvironment.getApplication();

    @After
    public void forgetCar() {
        AbsBYDAutoDevice.resetAll();
    }

    @Test
    public void readingsReachTheModelAndItsClients() {
        // The speed the car has before the model starts is read once on start.
        set(BYDAutoSpeedDevice.getInstance(context), BYDAutoSpeedDevice.SPEED, 0, 57.5);
        // As P2000Service builds and starts it.
        DiplusBYDDataByApi model = new DiplusBYDDataByApi(context);
        ModernSettingsHelpers.startApi(model, context, 0);
        assertEquals(57.5, model.currentSpeed, 0);

        List<String> seen = new ArrayList<>();
        model.addListener(new DiplusDataListener.EmptyDataListener() {
            @Override public void setDouble1(double d) { seen.add("speed:" + d); }
            @Override public void setInt39(int i) { seen.add("gear:" + i); }
            @Override public void setDouble87(double d) { seen.add("soc:" + d); }
        });
        seen.clear();
        set(BYDAutoSpeedDevice.getInstance(context), BYDAutoSpeedDevice.SPEED, 0, 88.0);
        set(BYDAutoGearboxDevice.getInstance(context), BYDAutoGearboxDevice.GEARBOX_AUTO_MODE_TYPE, 4, BYDAutoEventValue.NO_VALUE);
        set(BYDAutoStatisticDevice.getInstance(context), BYDAutoStatisticDevice.ELEC_PERCENTAGE, 0, 81.0);
        // A recording's watermark shows the speed the model holds.
        DiplusStateSync watermark = new DiplusStateSync(new ControlContext(context, context.getPackageName()));
        watermark.applyVehicleData(model);
        assertEquals("88km/h", watermark.state.speedText);
        // The car stops, with the accelerator released: readings of 0 are news too.
        set(BYDAutoSpeedDevice.getInstance(context), BYDAutoSpeedDevice.ACCELERATE_DEEPNESS, 30, BYDAutoEventValue.NO_VALUE);
        set(BYDAutoSpeedDevice.getInstance(context), BYDAutoSpeedDevice.ACCELERATE_DEEPNESS, 0, BYDAutoEventValue.NO_VALUE);
        set(BYDAutoSpeedDevice.getInstance(context), BYDAutoSpeedDevice.SPEED, 0, 0.0);

        assertEquals(0, model.acceleratorDepth); // the accelerator's depth
        assertEquals(0.0, model.currentSpeed, 0);
        assertEquals(4, model.gear);
        assertEquals(81.0, model.elecPercentage, 0);
        assertEquals(List.of("speed:88.0", "gear:4", "soc:81.0", "speed:0.0"), seen);
    }

    @Test
    public void windowOpenedToAPercentStopsThere() {
        VehicleControl car = new VehicleControl(context) { };
        BYDAutoBodyworkDevice body = BYDAutoBodyworkDevice.getInstance(context);
        BydDevice store = new BydDevice(context);
        int frontLeft = BYDAutoBodyworkDevice.ALL_WINDOW_STATE + 1;
        set(body, BYDAutoBodyworkDevice.WINDOW_OPEN_PERCENT + 1, 90, BYDAutoEventValue.NO_VALUE);

        car.openWindow(1, 30, false);
        assertEquals(2, store.get2(BYDAutoBodyworkDevice.DEVICE_TYPE, frontLeft)); // closing
        set(body, BYDAutoBodyworkDevice.WINDOW_OPEN_PERCENT + 1, 60, BYDAutoEventValue.NO_VALUE);
        assertEquals(2, store.get2(BYDAutoBodyworkDevice.DEVICE_TYPE, frontLeft));
        set(body, BYDAutoBodyworkDevice.WINDOW_OPEN_PERCENT + 1, 45, BYDAutoEventValue.NO_VALUE);
        assertEquals(2, store.get2(BYDAutoBodyworkDevice.DEVICE_TYPE, frontLeft));
        // Ten points before the target the window is told to stop.
        set(body, BYDAutoBodyworkDevice.WINDOW_OPEN_PERCENT + 1, 40, BYDAutoEventValue.NO_VALUE);
        assertEquals(3, store.get2(BYDAutoBodyworkDevice.DEVICE_TYPE, frontLeft));
        // Opened from 10 to 60, the window is told to stop ten points before, at 50.
        int frontRight = BYDAutoBodyworkDevice.ALL_WINDOW_STATE + 2;
        set(body, BYDAutoBodyworkDevice.WINDOW_OPEN_PERCENT + 2, 10, BYDAutoEventValue.NO_VALUE);
        car.openWindow(2, 60, false);
        assertEquals(1, store.get2(BYDAutoBodyworkDevice.DEVICE_TYPE, frontRight)); // opening
        set(body, BYDAutoBodyworkDevice.WINDOW_OPEN_PERCENT + 2, 45, BYDAutoEventValue.NO_VALUE);
        assertEquals(1, store.get2(BYDAutoBodyworkDevice.DEVICE_TYPE, frontRight));
        set(body, BYDAutoBodyworkDevice.WINDOW_OPEN_PERCENT + 2, 50, BYDAutoEventValue.NO_VALUE);
        assertEquals(3, store.get2(BYDAutoBodyworkDevice.DEVICE_TYPE, frontRight));
    }

    @Test
    public void lastWiperTimeStaysTheWipersWhenOtherReadingsChange() throws InterruptedException {
        DiplusBYDDataByApi model = new DiplusBYDDataByApi(context);
        ModernSettingsHelpers.startApi(model, context, 0);
        set(BYDAutoWiperDevice.getInstance(context), BYDAutoWiperDevice.WINDSCREEN_WIPER_SENSITIVITY, 2, BYDAutoEventValue.NO_VALUE);
        long wiped = model.lastUpdateTime;
        assertTrue(wiped > 0);
        Thread.sleep(20);
        set(BYDAutoSpeedDevice.getInstance(context), BYDAutoSpeedDevice.SPEED, 0, 60.0);
        // The condition item "上次雨刮时间" (MixedStateReader 9) and clients' setLong66 read this field.
        assertEquals(wiped, model.lastUpdateTime);
    }

    @Test
    public void batteryCapacityTheCarHasBeforeStartIsRead() {
        AbsBYDAutoDevice.resetAll();
        // Only the pack capacity (tenths of kWh) is known: the start read falls back to it.
        set(BYDAutoBodyworkDevice.getInstance(context), BYDAutoBodyworkDevice.BATTERY_CAPACITY, 725, BYDAutoEventValue.NO_VALUE);
        DiplusBYDDataByApi model = new DiplusBYDDataByApi(context);
        ModernSettingsHelpers.startApi(model, context, 0);
        assertEquals(72.5, model.batteryPowerHev, 0);
    }

    @Test
    public void adasWarningTheCarHasBeforeStartIsRead() {
        // The ADAS LCA warning (EventIds.eventCodeQ) is already on when the model starts.
        set(BYDAutoADASDevice.getInstance(context), EventIds.eventCodeQ, 1, BYDAutoEventValue.NO_VALUE);
        DiplusBYDDataByApi model = new DiplusBYDDataByApi(context);
        ModernSettingsHelpers.startApi(model, context, 0);
        // The condition item 28 (StateFieldReader) reads eventCodeQValue.
        assertEquals(1, model.eventCodeQValue);
    }

    @Test
    public void turnSignalsReachTheModelAndItsClients() {
        DiplusBYDDataByApi model = new DiplusBYDDataByApi(context);
        ModernSettingsHelpers.startApi(model, context, 0);
        List<String> seen = new ArrayList<>();
        model.addListener(new DiplusDataListener.EmptyDataListener() {
            @Override public void setIntFlag2(int i, boolean on) { seen.add("left:" + on); }
            @Override public void setIntFlag3(int i, boolean on) { seen.add("right:" + on); }
        });
        seen.clear();
        BYDAutoLightDevice lights = BYDAutoLightDevice.getInstance(context);
        set(lights, BYDAutoLightDevice.TURN_LIGHT_STATE + 1, 2, BYDAutoEventValue.NO_VALUE);
        set(lights, BYDAutoLightDevice.TURN_LIGHT_STATE + 2, 1, BYDAutoEventValue.NO_VALUE);
        // The conditions 左转向灯 and 右转向灯 (ParamFieldReader 21, 22) read flagA and doorLock.
        assertTrue(model.flagA);
        assertTrue(model.doorLock);
        assertEquals(List.of("left:true", "right:true"), seen);
    }

    @Test
    public void lightsTheCarHasOnBeforeStartAreRead() {
        set(BYDAutoLightDevice.getInstance(context), BYDAutoLightDevice.LIGHT_STATUS + 2, 1, BYDAutoEventValue.NO_VALUE);
        DiplusBYDDataByApi model = new DiplusBYDDataByApi(context);
        ModernSettingsHelpers.startApi(model, context, 0);
        // The condition 近光灯 (StateFieldReader 2) reads toggle2.
        assertTrue(model.toggle2);
    }

    /** A reading named by a per-platform feature id (EventIds.acEventId: the AC's inside temperature) reaches the model. */
    @Test
    public void insideTemperatureNamedByItsPlatformIdReachesTheModel() {
        DiplusBYDDataByApi model = new DiplusBYDDataByApi(context);
        ModernSettingsHelpers.startApi(model, context, 0);
        set(BYDAutoAcDevice.getInstance(context), BYDAutoFeatureIds.Ac.AC_TEMP_INSIDE, 24, BYDAutoEventValue.NO_VALUE);
        // The home page's inside temperature and the condition item 14 read it (setInt44, brake).
        assertEquals(24, model.brake);
    }

    /** A recording's watermark starts from the model: its indicators are lights 6, 7, 3 and 1, as they follow later. */
    @Test
    public void lightsOnWhenARecordingStartsShowInItsWatermark() {
        DiplusBYDDataByApi model = new DiplusBYDDataByApi(context);
        ModernSettingsHelpers.startApi(model, context, 0);
        set(BYDAutoLightDevice.getInstance(context), BYDAutoLightDevice.LIGHT_STATUS + 6, 1, BYDAutoEventValue.NO_VALUE);
        set(BYDAutoLightDevice.getInstance(context), BYDAutoLightDevice.LIGHT_STATUS + 1, 1, BYDAutoEventValue.NO_VALUE);
        DiplusStateSync watermark = new DiplusStateSync(new ControlContext(context, context.getPackageName()));
        watermark.applyVehicleData(model);
        assertEquals(1, watermark.state.indicatorOne);
        assertEquals(0, watermark.state.indicatorTwo);
        assertEquals(1, watermark.state.indicatorFour);
    }

    @Test
    public void powerLevelIsThePowerStateCondition() {
        DiplusBYDDataByApi model = new DiplusBYDDataByApi(context);
        ModernSettingsHelpers.startApi(model, context, 0);
        List<Integer> seen = new ArrayList<>();
        model.addListener(new DiplusDataListener.EmptyDataListener() {
            @Override public void setInt29(int i) { seen.add(i); }
        });
        seen.clear();
        ProgramJoin.power(2);
        // The condition 电源状态 (StateFieldReader 0: 关, 上电, 行车; change 1) reads gaugeValue.
        assertEquals(2, model.gaugeValue);
        assertEquals(List.of(2), seen);
    }

    /** The 12 V battery's voltage and its reading time reach the logic host's off-power point. */
    @Test
    public void batteryVoltageReachesTheOffPowerPoint() throws Exception {
        P2000Service service = ProgramJoin.startHost();
        try {
            ProgramJoin.waitFor(() -> service.persistentHost != null && service.persistentHost.running);
            set(BYDAutoOtaDevice.getInstance(context), BYDAutoOtaDevice.BATTERY_POWER_VOLTAGE, 0, 12.6);
            ProgramJoin.power(0);
            ProgramJoin.waitFor(() -> service.getData().powerLevel == 0);
            PersistentTelemetryHost telemetry = service.persistentHost.locationService;
            telemetry.enqueueRefresh(true);
            ProgramJoin.waitFor(() -> telemetry.energyRecorder.lastPoint != null);
            assertEquals(12600, telemetry.energyRecorder.lastPoint.voltageMv);
        } finally {
            service.close();
        }
    }

    /** A client of the data model, seen through its binder: counts the speed readings (call 1) it is sent; once dead, each call fails as a call to a dead process does. */
    static final class Client extends android.os.Binder {
        volatile boolean dead;
        int speeds;

        @Override
        protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            if (dead) throw new android.os.DeadObjectException();
            if (code == 1) speeds++;
            return true;
        }
    }

    /** A client whose process died while a reading went out (its call fails before the death notice drops it) leaves the other clients their later readings. */
    @Test
    public void aClientThatDiedLeavesTheOthersTheirReadings() {
        DiplusBYDDataByApi model = new DiplusBYDDataByApi(context);
        ModernSettingsHelpers.startApi(model, context, 0);
        Client gone = new Client();
        Client live = new Client();
        DiplusDataListener goneListener = DiplusDataListener.DiplusDataListenerStub.asInterface(gone);
        model.addListener(goneListener);
        model.addListener(DiplusDataListener.DiplusDataListenerStub.asInterface(live));
        gone.dead = true;
        set(BYDAutoSpeedDevice.getInstance(context), BYDAutoSpeedDevice.SPEED, 0, 40.0);
        // The death notice: the callback list drops the dead client.
        model.removeListener(goneListener);
        live.speeds = 0;
        set(BYDAutoSpeedDevice.getInstance(context), BYDAutoSpeedDevice.SPEED, 0, 60.0);
        assertTrue("speed readings after the other client died: " + live.speeds, live.speeds > 0);
    }

    /**
     * A page that registers while the model hands an earlier waiting page its readings (after a broadcast) is queued
     * and registered at the next change, not dropped with the queue it joined.
     */
    @Test
    public void pageRegisteredWhileAnotherIsSyncedGetsLaterReadings() throws Exception {
        DiplusBYDDataByApi model = new DiplusBYDDataByApi(context);
        ModernSettingsHelpers.startApi(model, context, 0);
        CountDownLatch inBroadcast = new CountDownLatch(1), endBroadcast = new CountDownLatch(1);
        CountDownLatch inSync = new CountDownLatch(1), endSync = new CountDownLatch(1);
        model.addListener(new DiplusDataListener.EmptyDataListener() {
            @Override public void setDouble1(double d) {
                if (d == 60.0 && inBroadcast.getCount() > 0) { inBroadcast.countDown(); await(endBroadcast); }
            }
        });
        Thread car = new Thread(() -> set(BYDAutoSpeedDevice.getInstance(context), BYDAutoSpeedDevice.SPEED, 0, 60.0));
        car.start();
        assertTrue(inBroadcast.await(5, TimeUnit.SECONDS));
        // A page opens during the broadcast (queued), and its queued sync is slow.
        int[] calls = {0};
        model.addListener(new DiplusDataListener.EmptyDataListener() {
            @Override public void setDouble1(double d) {
                if (++calls[0] == 2) { inSync.countDown(); await(endSync); }
            }
        });
        endBroadcast.countDown();
        assertTrue(inSync.await(5, TimeUnit.SECONDS));
        // A second page opens meanwhile.
        List<Double> speeds = new CopyOnWriteArrayList<>();
        Thread page = new Thread(() -> model.addListener(new DiplusDataListener.EmptyDataListener() {
            @Override public void setDouble1(double d) { speeds.add(d); }
        }));
        page.start();
        for (int i = 0; i < 100 && page.getState() != Thread.State.BLOCKED && page.isAlive(); i++) Thread.sleep(20);
        endSync.countDown();
        car.join(5000);
        page.join(5000);
        speeds.clear();
        set(BYDAutoSpeedDevice.getInstance(context), BYDAutoSpeedDevice.SPEED, 0, 70.0);
        assertTrue("speeds the second page got: " + speeds, speeds.contains(70.0));
    }

    static void await(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
