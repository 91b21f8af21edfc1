package com.elreto.diplus.safe;

import static com.elreto.diplus.ProgramJoin.set;
import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.ac.BYDAutoAcDevice;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.hardware.bydauto.instrument.BYDAutoInstrumentDevice;
import android.hardware.bydauto.light.BYDAutoLightDevice;
import android.hardware.bydauto.panorama.BYDAutoPanoramaDevice;
import android.hardware.bydauto.setting.BYDAutoSettingDevice;
import android.hardware.bydauto.statistic.BYDAutoStatisticDevice;

import app.byd.BydDevice;
import app.byd.EventIds;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.service.P2000Service;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Text commands run by the logic host's command runner reach the car through VehicleControl. */
@RunWith(RobolectricTestRunner.class)
public class VehicleControlCommandTest {
    final Context context = RuntimeEnvironment.getApplication();
    final BydDevice car = new BydDevice(context);
    P2000Service service;

    @After
    public void stop() {
        if (service != null) service.close();
        AbsBYDAutoDevice.resetAll();
    }

    int run(String command, int device, int feature, int expected) throws InterruptedException {
        service.persistentHost.commandHost.runScript("迪加" + command, false, 0);
        waitFor(() -> car.get2(device, feature) == expected);
        return car.get2(device, feature);
    }

    @Test
    public void climateSeatsLightsAndRoofCommandsReachTheCar() throws Exception {
        int ac = BYDAutoAcDevice.DEVICE_TYPE;
        BYDAutoAcDevice acDevice = BYDAutoAcDevice.getInstance(context);
        set(acDevice, BYDAutoAcDevice.TEMPERATURE_UNIT, 1, BYDAutoEventValue.NO_VALUE);
        set(acDevice, BYDAutoAcDevice.TEMPERATURE + 1, 22, BYDAutoEventValue.NO_VALUE);
        set(acDevice, BYDAutoAcDevice.AC_START_STATE, 1, BYDAutoEventValue.NO_VALUE);
        service = ProgramJoin.startHost();
        waitFor(() -> service.persistentHost != null && service.persistentHost.running);

        // Celsius: one step up from the car's 22, then an absolute target.
        assertEquals(23, run("空调升温", ac, BYDAutoAcDevice.TEMPERATURE + 1, 23));
        assertEquals(26, run("设置温度26", ac, BYDAutoAcDevice.TEMPERATURE + 1, 26));
        assertEquals(3, run("设置风速3", ac, BYDAutoAcDevice.AC_WIND_LEVEL, 3));
        assertEquals(4, run("升风速", ac, BYDAutoAcDevice.AC_WIND_LEVEL, 4));
        assertEquals(1, run("内循环", ac, BYDAutoAcDevice.AC_CYCLE_MODE, 1));
        assertEquals(1, run("吹前挡", ac, BYDAutoAcDevice.AC_DEFROST_STATE + 1, 1));
        assertEquals(0, run("关空调", ac, BYDAutoAcDevice.AC_START_STATE, 0));
        int setting = BYDAutoSettingDevice.DEVICE_TYPE;
        assertEquals(2, run("主驾座椅加热1档", setting, BYDAutoSettingDevice.SEAT_HEATING_STATE, 2));
        assertEquals(3, run("副驾座椅通风2档", setting, BYDAutoSettingDevice.SEAT_VENTILATING_STATE, 3));
        // The long-trip mode keeps the charge the car has now (37.8 %), at most 50.
        set(BYDAutoStatisticDevice.getInstance(context), BYDAutoStatisticDevice.ELEC_PERCENTAGE, 0, 37.8);
        assertEquals(37, run("长途模式", setting, BYDAutoSettingDevice.SOCTARGET, 37));
        set(BYDAutoStatisticDevice.getInstance(context), BYDAutoStatisticDevice.ELEC_PERCENTAGE, 0, 64.2);
        assertEquals(50, run("长途模式", setting, BYDAutoSettingDevice.SOCTARGET, 50));
        int light = BYDAutoLightDevice.DEVICE_TYPE;
        assertEquals(1, run("打开日行灯", light, BYDAutoLightDevice.DAY_TIME_LIGHT, 1));
        assertEquals(1, run("双闪", light, EventIds.lightSwitchEventId, 1));
        assertEquals(2, run("关闭雾灯", light, EventIds.lightPairFirstEventId, 2));
        assertEquals(2, car.get2(light, EventIds.lightPairSecondEventId));
        assertEquals(5, run("仪表亮度5", BYDAutoInstrumentDevice.DEVICE_TYPE, BYDAutoInstrumentDevice.BACKLIGHT_BRIGHTNESS, 5));
        int body = BYDAutoBodyworkDevice.DEVICE_TYPE;
        assertEquals(100, run("打开遮阳帘", body, BYDAutoBodyworkDevice.SUNSHADE_STATE, 100));
        // One-touch close: windows, then roof, then the sunshade last, 300 ms apart.
        assertEquals(0, run("一键关窗", body, BYDAutoBodyworkDevice.SUNSHADE_STATE, 0));
        assertEquals(2, car.get2(body, BYDAutoBodyworkDevice.ALL_WINDOW_STATE + 1));
        assertEquals(2, car.get2(body, BYDAutoBodyworkDevice.ALL_WINDOW_STATE + 4));
        assertEquals(0, car.get2(body, BYDAutoBodyworkDevice.MOON_ROOF_STATE));
        assertEquals(40, run("天窗打开40%", body, BYDAutoBodyworkDevice.MOON_ROOF_STATE, 40));
        assertEquals(1, run("后排车窗全开", body, BYDAutoBodyworkDevice.ALL_WINDOW_STATE + 3, 1));
        // The panorama unit's screen mode follows the screen recording (5 on, 0 off).
        assertEquals(5, run("录屏", BYDAutoPanoramaDevice.DEVICE_TYPE, EventIds.panoramaScreenMode, 5));
        assertEquals(0, run("停止录屏", BYDAutoPanoramaDevice.DEVICE_TYPE, EventIds.panoramaScreenMode, 0));
        // The sleep mode dims the instrument backlight and turns the daytime lights off.
        assertEquals(1, run("一键舒睡", BYDAutoInstrumentDevice.DEVICE_TYPE, BYDAutoInstrumentDevice.BACKLIGHT_BRIGHTNESS, 1));
        assertEquals(2, car.get2(BYDAutoLightDevice.DEVICE_TYPE, BYDAutoLightDevice.DAY_TIME_LIGHT));
    }
}
