package com.elreto.diplus.ui.home;

import static com.elreto.diplus.ProgramJoin.waitFor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.os.Looper;
import androidx.preference.PreferenceManager;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.service.MainService;
import com.elreto.diplus.ui.modern.usage.ModernVehicleDataFragment;
import com.elreto.diplus.service.SignedLogicHostService;
import app.util.PermissionChecker;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** A reading the car reports reaches the classic home page through the data service's listener. */
@RunWith(RobolectricTestRunner.class)
public class HomeLiveReadingsTest {
    final Application app = RuntimeEnvironment.getApplication();
    SignedLogicHostService host;
    void set(int featureId, int intValue, double doubleValue) {
        com.elreto.diplus.ProgramJoin.set(BYDAutoBodyworkDevice.getInstance(app), featureId, intValue, doubleValue);
    }
    @After public void stopHost() { if (host != null && host.hostService != null) host.hostService.close(); }

    NaviActivity join() throws Exception {
        // The program joined as SettingsRoundTripTest joins it: the car on, the logic host, MainService, the launcher.
        host = new com.elreto.diplus.ProgramJoin(app).host;
        NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
        waitFor(() -> activity.connected);
        return activity;
    }

    @Test
    public void batteryCapacityShowsOnTheHomePage() throws Exception {
        NaviActivity activity = join();
        HomeFragment home = new HomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        waitFor(() -> home.carDataListener != null);
        // The car reports its battery's capacity (BodyworkListener: the model's setDouble11).
        set(BYDAutoBodyworkDevice.BATTERY_POWER_HEV, 0, 63.5);
        waitFor(() -> "63.5kWh".contentEquals(home.binding.batteryV.getText()));
        assertEquals("63.5kWh", home.binding.batteryV.getText().toString());
    }

    /** The home page opened while the service's agent is stopped shows the car's readings once its start button starts the agent. */
    @Test
    public void batteryCapacityShowsOnTheHomePageAfterItsStartButton() throws Exception {
        NaviActivity activity = join();
        activity.service.stop(false);
        HomeFragment home = new HomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        home.binding.btnStart.performClick();
        waitFor(() -> MainService.instance.settingsReceived);
        set(BYDAutoBodyworkDevice.BATTERY_POWER_HEV, 0, 52.5);
        waitFor(() -> "52.5kWh".contentEquals(home.binding.batteryV.getText()));
        assertEquals("52.5kWh", home.binding.batteryV.getText().toString());
    }

    @Test
    public void batteryCapacityShowsOnTheHomePageWhenTheHostIsAnotherProcess() throws Exception {
        NaviActivity activity = join();
        // The host as the app holds it when ApsMain runs it in its own process: a binder with no
        // local interface, so the client talks to it through DiplusDataService's proxy.
        android.os.Binder hostStub = (android.os.Binder) activity.client.getDataService().asBinder();
        activity.client.setDataService(com.elreto.diplus.safe.DiplusDataService.Stub.asInterface(new android.os.Binder() {
            @Override
            public android.os.IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
                data.setDataPosition(0);
                return hostStub.transact(code, data, reply, flags);
            }
        }));
        HomeFragment home = new HomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        waitFor(() -> home.carDataListener != null);
        set(BYDAutoBodyworkDevice.BATTERY_POWER_HEV, 0, 41.5);
        waitFor(() -> "41.5kWh".contentEquals(home.binding.batteryV.getText()));
        assertEquals("41.5kWh", home.binding.batteryV.getText().toString());
    }

    @Test
    public void batteryCapacityReachesTheVehicleDataPage() throws Exception {
        NaviActivity activity = join();
        ModernVehicleDataFragment page = new ModernVehicleDataFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        waitFor(() -> page.boundListener != null);
        // The capacity the car reports reaches the page's listener as setDouble11: its cell asks for the estimate.
        set(BYDAutoBodyworkDevice.BATTERY_POWER_HEV, 0, 63.5);
        String pending = activity.getString(com.elreto.diplus.R.string.modern_usage_battery_capacity_pending);
        waitFor(() -> pending.equals(page.labels[25]));
        assertEquals(pending, page.labels[25]);
    }

    /** The odometer the car reports in tenths of a kilometre shows in kilometres on the vehicle data page (metric 29). */
    @Test
    public void odometerShowsInKilometresOnTheVehicleDataPage() throws Exception {
        NaviActivity activity = join();
        ModernVehicleDataFragment page = new ModernVehicleDataFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        waitFor(() -> page.boundListener != null);
        android.hardware.bydauto.statistic.BYDAutoStatisticDevice car = android.hardware.bydauto.statistic.BYDAutoStatisticDevice.getInstance(app);
        // The mileage number of type 2 (StatisticListener.onMileageNumberChanged), 123456 tenths.
        com.elreto.diplus.ProgramJoin.set(car, android.hardware.bydauto.statistic.BYDAutoStatisticDevice.MILEAGE_NUMBER + 2, 123456, BYDAutoEventValue.NO_VALUE);
        try {
            waitFor(() -> "12345.6km".equals(page.labels[29]));
            assertEquals("12345.6km", page.labels[29]);
        } finally {
            com.elreto.diplus.ProgramJoin.set(car, android.hardware.bydauto.statistic.BYDAutoStatisticDevice.MILEAGE_NUMBER + 2, 0, BYDAutoEventValue.NO_VALUE);
        }
    }

    @Test
    public void speedReachesTheVehicleDataPagesHeroCard() throws Exception {
        NaviActivity activity = join();
        ModernVehicleDataFragment page = new ModernVehicleDataFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        waitFor(() -> page.boundListener != null && page.adapter.liveHolder != null);
        // The car's speed (the model's setDouble1) is the hero card's first metric.
        android.hardware.bydauto.speed.BYDAutoSpeedDevice car = android.hardware.bydauto.speed.BYDAutoSpeedDevice.getInstance(app);
        com.elreto.diplus.ProgramJoin.set(car, android.hardware.bydauto.speed.BYDAutoSpeedDevice.SPEED, 0, 57.5);
        try {
            String speed = ModernVehicleDataFragment.format("%.1fkm/h", 57.5);
            waitFor(() -> speed.equals(page.labels[10]) && !page.flushScheduled);
            assertEquals(speed, page.adapter.liveHolder.binding.durationValue.getText().toString());
        } finally {
            // The car stands still again for the tests that follow in this JVM.
            com.elreto.diplus.ProgramJoin.set(car, android.hardware.bydauto.speed.BYDAutoSpeedDevice.SPEED, 0, 0.0);
        }
    }

    /** The instrument's level the car reports (elecPercentage, condition item 131, 仪表电量) shows in the vehicle data page's instrument card (metric 36). */
    @Test
    public void instrumentLevelReachesTheVehicleDataPage() throws Exception {
        android.hardware.bydauto.AbsBYDAutoDevice.resetAll();
        try {
            NaviActivity activity = join();
            ModernVehicleDataFragment page = new ModernVehicleDataFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            waitFor(() -> page.boundListener != null);
            android.hardware.bydauto.statistic.BYDAutoStatisticDevice car = android.hardware.bydauto.statistic.BYDAutoStatisticDevice.getInstance(app);
            com.elreto.diplus.ProgramJoin.set(car, android.hardware.bydauto.statistic.BYDAutoStatisticDevice.ELEC_PERCENTAGE, 0, 63.5);
            waitFor(() -> "63.5%".equals(page.labels[30]));
            assertEquals("63.5%", page.labels[36]);
        } finally {
            android.hardware.bydauto.AbsBYDAutoDevice.resetAll();
        }
    }

    /** A trip the host records from the car's own counters shows its use per 100 km in the vehicle data page's hero card (metric 6). */
    @Test
    public void tripUsePer100KmReachesTheVehicleDataPagesHeroCard() throws Exception {
        android.hardware.bydauto.AbsBYDAutoDevice.resetAll();
        android.hardware.bydauto.statistic.BYDAutoStatisticDevice car = android.hardware.bydauto.statistic.BYDAutoStatisticDevice.getInstance(app);
        // The car comes on at 12345.0 km and 80 %, with 1000.0 kWh used in all.
        com.elreto.diplus.ProgramJoin.set(car, android.hardware.bydauto.statistic.BYDAutoStatisticDevice.MILEAGE_NUMBER + 2, 123450, BYDAutoEventValue.NO_VALUE);
        com.elreto.diplus.ProgramJoin.set(car, android.hardware.bydauto.statistic.BYDAutoStatisticDevice.ELEC_PERCENTAGE, 0, 80.0);
        com.elreto.diplus.ProgramJoin.set(car, android.hardware.bydauto.statistic.BYDAutoStatisticDevice.TOTAL_ELEC_CON, 0, 1000.0);
        try {
            NaviActivity activity = join();
            com.elreto.diplus.host.persistent.VehicleTelemetryRecorder recorder = host.hostService.persistentHost.locationService.segmentRecorder;
            waitFor(() -> recorder.dao != null && recorder.computeCurrentTrip() != null && recorder.computeCurrentTrip().getStartMileage() > 0);
            // It is driven 1.0 km on 0.15 kWh.
            com.elreto.diplus.ProgramJoin.set(car, android.hardware.bydauto.statistic.BYDAutoStatisticDevice.MILEAGE_NUMBER + 2, 123460, BYDAutoEventValue.NO_VALUE);
            com.elreto.diplus.ProgramJoin.set(car, android.hardware.bydauto.statistic.BYDAutoStatisticDevice.TOTAL_ELEC_CON, 0, 1000.15);
            waitFor(() -> recorder.computeCurrentTrip().getDistanceKm() >= 1.0 && recorder.computeCurrentTrip().getElectricNetKwh() > 0.1);
            ModernVehicleDataFragment page = new ModernVehicleDataFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            String use = ModernVehicleDataFragment.format("%.1fkWh", 15.0);
            waitFor(() -> page.adapter.liveHolder != null && use.equals(page.labels[6]) && !page.flushScheduled);
            assertEquals(use, page.adapter.liveHolder.binding.consumptionValue.getText().toString());
        } finally {
            android.hardware.bydauto.AbsBYDAutoDevice.resetAll();
        }
    }
}
