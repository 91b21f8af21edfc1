package app.calverel;

import static com.elreto.diplus.ProgramJoin.set;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.hardware.bydauto.speed.BYDAutoSpeedDevice;
import android.os.Looper;

import app.vehicle.DiplusStateSync;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.service.SignedLogicHostService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** A recording's watermark follows the car: the data service hands each new speed to the recording's state sync. */
@RunWith(RobolectricTestRunner.class)
public class WatermarkReadingsTest {

    @Test(timeout = 60000)
    public void recordingWatermarkShowsTheNewSpeedUntilItStops() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        set(BYDAutoBodyworkDevice.getInstance(app), BYDAutoBodyworkDevice.POWER_LEVEL, 1, BYDAutoEventValue.NO_VALUE);
        P2000Service service = Robolectric.buildService(SignedLogicHostService.class).create().get().hostService;
        try {
            CdrRecorderController rear = service.cdrRecorderController;
            DiplusStateSync watermark = startRear(service);
            set(BYDAutoSpeedDevice.getInstance(app), BYDAutoSpeedDevice.SPEED, 0, 64.4);
            assertEquals("64km/h", watermark.state.speedText);
            // Light 6 is the watermark's first indicator.
            set(android.hardware.bydauto.light.BYDAutoLightDevice.getInstance(app),
                    android.hardware.bydauto.light.BYDAutoLightDevice.LIGHT_STATUS + 6, 1, BYDAutoEventValue.NO_VALUE);
            assertEquals(1, watermark.state.indicatorOne);
            // Light 3 is its third indicator, put out again as the light goes off.
            set(android.hardware.bydauto.light.BYDAutoLightDevice.getInstance(app),
                    android.hardware.bydauto.light.BYDAutoLightDevice.LIGHT_STATUS + 3, 1, BYDAutoEventValue.NO_VALUE);
            assertEquals(1, watermark.state.indicatorThree);
            set(android.hardware.bydauto.light.BYDAutoLightDevice.getInstance(app),
                    android.hardware.bydauto.light.BYDAutoLightDevice.LIGHT_STATUS + 3, 0, BYDAutoEventValue.NO_VALUE);
            assertEquals(0, watermark.state.indicatorThree);
            // Stopped, the recording's readings are left as they were.
            rear.stop();
            set(BYDAutoSpeedDevice.getInstance(app), BYDAutoSpeedDevice.SPEED, 0, 30.0);
            assertEquals("64km/h", watermark.state.speedText);
        } finally {
            service.close();
            AbsBYDAutoDevice.resetAll();
        }
    }

    @Test(timeout = 60000)
    public void watermarkKeepsTheSpeedTheCarMovesOffWithAfterAStop() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        set(BYDAutoBodyworkDevice.getInstance(app), BYDAutoBodyworkDevice.POWER_LEVEL, 1, BYDAutoEventValue.NO_VALUE);
        P2000Service service = Robolectric.buildService(SignedLogicHostService.class).create().get().hostService;
        try {
            DiplusStateSync watermark = startRear(service);
            // The car stops for a moment and moves off again within two seconds.
            set(BYDAutoSpeedDevice.getInstance(app), BYDAutoSpeedDevice.SPEED, 0, 20.0);
            set(BYDAutoSpeedDevice.getInstance(app), BYDAutoSpeedDevice.SPEED, 0, 0.0);
            set(BYDAutoSpeedDevice.getInstance(app), BYDAutoSpeedDevice.SPEED, 0, 30.0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            shadowOf(service.callbackThread.getLooper()).idle();
            assertEquals("30km/h", watermark.state.speedText);
        } finally {
            service.close();
            AbsBYDAutoDevice.resetAll();
        }
    }

    /** The rear recorder started with its watermark on, as its health task starts it; its watermark. */
    private static DiplusStateSync startRear(P2000Service service) {
        CdrRecorderController rear = service.cdrRecorderController;
        rear.settings = service.settings;
        rear.settings.watermarkRear = true;
        rear.handler = service.callbackThread.handler;
        SafeRunner.callOrDefault(new RecorderTask(0, 0, rear, service, ""), -1);
        return rear.muxer;
    }
}
