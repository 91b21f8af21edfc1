package app.dvr.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elreto.diplus.service.ChangeSettingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Properties;

/** The device settings model: what it saves it loads back, and each change is queued once. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsRoundTripTest {
    @Test
    public void savedSettingsLoadBackEqual() {
        DeviceSettings saved = new DeviceSettings();
        saved.load(new Properties());
        saved.setPlateName("TEST123");
        saved.setPlateColor(2);
        saved.heartSec = 20;
        saved.port = 7611;
        Properties p = saved.toProperties();

        DeviceSettings loaded = new DeviceSettings();
        loaded.load(p);
        assertEquals("TEST123", loaded.plateName);
        assertEquals(2, loaded.plateColor);
        assertEquals(20, loaded.heartSec);
        assertEquals(7611, loaded.port);
        assertEquals(p, loaded.toProperties());
    }

    @Test
    public void changeIsQueuedOnlyWhenValueDiffers() {
        DeviceSettings settings = new DeviceSettings();
        settings.load(new Properties());
        settings.drainChanges();
        settings.setPlateName("TEST123");
        settings.setPlateName("TEST123");
        ArrayList<ChangeSettingItem> changes = settings.drainChanges();
        assertEquals(1, changes.size());
        assertEquals(9, changes.get(0).key);
        assertEquals("TEST123", changes.get(0).value);
        assertTrue(settings.drainChanges().isEmpty());
    }
}
