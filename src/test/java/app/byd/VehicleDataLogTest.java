package app.byd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.instrument.BYDAutoInstrumentDevice;

import androidx.preference.Preference;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.safe.BydLogger;
import com.elreto.diplus.ui.setting.CommandDispatcher;
import com.elreto.diplus.ui.setting.TestSettingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;

/** The vehicle-data debug log: a change set on a device reaches the log queue through its recorder. */
@RunWith(RobolectricTestRunner.class)
public class VehicleDataLogTest {
    @After
    public void forgetCar() {
        AbsBYDAutoDevice.resetAll();
    }

    @Test
    public void changeOnLoggedDeviceIsQueuedAsLine() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BydLogger logger = new BydLogger();
        logger.queue = new LinkedBlockingQueue<>();
        logger.addSource("Instrument", new BydDeviceFactory(context, 3));
        assertEquals(1, logger.recorders.size());

        int featureId = BYDAutoInstrumentDevice.BACKLIGHT_BRIGHTNESS;
        new BydDevice(context).setInt(BYDAutoInstrumentDevice.DEVICE_TYPE, featureId, 7);

        String line = logger.queue.take();
        assertTrue(line, line.contains(" " + featureId + ":7\n"));
        // the recorder keeps the value it saw; no other device's recorder was told
        assertTrue(logger.recorders.valueAt(0).dump(new java.util.Hashtable<>()).contains("key:" + featureId));
    }

    @Test
    public void changeOnAnotherDeviceTypeIsNotLogged() {
        Context context = RuntimeEnvironment.getApplication();
        BydLogger logger = new BydLogger();
        logger.queue = new LinkedBlockingQueue<>();
        logger.addSource("Instrument", new BydDeviceFactory(context, 3));
        new BydDevice(context).setInt(BYDAutoInstrumentDevice.DEVICE_TYPE + 1, BYDAutoInstrumentDevice.BACKLIGHT_BRIGHTNESS, 7);
        assertTrue(logger.queue.isEmpty());
    }

    /** The test page's "log car data" item starts the log writer; its stop leaves the changes in byddatalog.txt. */
    @Test
    public void loggedChangeIsWrittenToTheLogFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSettingFragment page = new TestSettingFragment();
        page.naviActivity = Robolectric.buildActivity(NaviActivity.class).get();
        Preference item = new Preference(context);
        new CommandDispatcher(2, page, item).onPreferenceClick(item);
        new BydDevice(context).setInt(BYDAutoInstrumentDevice.DEVICE_TYPE, BYDAutoInstrumentDevice.BACKLIGHT_BRIGHTNESS, 7);
        BydLogger logger = page.naviActivity.bydData;
        long end = System.currentTimeMillis() + 10_000;
        while (!logger.queue.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(100);
        new CommandDispatcher(2, page, item).onPreferenceClick(item);
        File log = new File(context.getFilesDir(), "byd-data-log/byddatalog.txt");
        while (log.length() == 0 && System.currentTimeMillis() < end + 5000) Thread.sleep(100);
        String text = Files.readString(log.toPath());
        assertTrue("log: " + text, text.contains(" " + BYDAutoInstrumentDevice.BACKLIGHT_BRIGHTNESS + ":7\n"));
    }

    /** A change made during the writer's one-second pause, right before the log is stopped, still reaches byddatalog.txt. */
    @Test
    public void changeQueuedJustBeforeStopIsWritten() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BydLogger logger = new BydLogger();
        logger.queue = new LinkedBlockingQueue<>();
        logger.logDir = new File(context.getFilesDir(), "byd-data-log-stop");
        logger.enabled = true;
        logger.addSource("Instrument", new BydDeviceFactory(context, 3));
        Thread writer = new Thread(new LogWriter(logger));
        writer.start();
        // the writer found the queue empty and waits for its next poll
        while (writer.getState() != Thread.State.TIMED_WAITING) Thread.sleep(5);
        int featureId = BYDAutoInstrumentDevice.BACKLIGHT_BRIGHTNESS;
        new BydDevice(context).setInt(BYDAutoInstrumentDevice.DEVICE_TYPE, featureId, 9);
        // the stop, as NaviActivity.saveBydData does it
        logger.enabled = false;
        writer.join(10_000);
        String text = Files.readString(new File(logger.logDir, "byddatalog.txt").toPath());
        assertTrue("log: " + text, text.contains(" " + featureId + ":9\n"));
    }
}
