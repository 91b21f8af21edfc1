package com.elreto.diplus.host.persistent;

import static com.elreto.diplus.ProgramJoin.power;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.os.Looper;

import com.elreto.diplus.service.P2000Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The car's power level is the logic host's ACC signal: off closes the trip store and automation, on reopens them and the car reads in use again. */
@RunWith(RobolectricTestRunner.class)
public class AccSignalTest {
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        com.elreto.diplus.ProgramJoin.waitFor(done);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void powerOffAndOnReachTheHost() throws Exception {
        P2000Service service = com.elreto.diplus.ProgramJoin.startHost();
        PersistentLogicHost host = service.persistentHost;
        try {
            waitFor(() -> host.running && service.connection.connected);
            assertTrue(host.storageManager.store.enabled);
            power(0);
            waitFor(() -> !host.storageManager.store.enabled && !host.fisheyeAutomation.active);
            // an alarm written while the store is closed waits for it
            app.obbetra.AlarmLog alarm = new app.obbetra.AlarmLog();
            alarm.setAlarm("while off");
            alarm.setTime(System.currentTimeMillis());
            host.storageManager.store.insertTrip(alarm);
            power(2);
            waitFor(() -> host.storageManager.store.enabled && host.fisheyeAutomation.active);
            // the trip store reads the car in use again (TripRecorder, TripTracker), not parked since the first car-off
            waitFor(host.storageManager::isActive);
            // the writes queued while off go in as the store reopens (the database is shared with the
            // earlier tests' hosts in this JVM, so the queue is read, not the rows)
            synchronized (host.storageManager.store) {
                assertTrue("alarm written while off is lost", host.storageManager.store.pendingWrites.isEmpty());
            }
        } finally {
            service.close();
        }
    }

    /** The car switched on and at once off again on the main thread (the on is posted, the off runs inline): the host ends in the off state. */
    @Test
    public void powerOnThenOffAtOnceLeavesTheHostOff() throws Exception {
        P2000Service service = com.elreto.diplus.ProgramJoin.startHost();
        PersistentLogicHost host = service.persistentHost;
        try {
            waitFor(() -> host.running && service.connection.connected);
            power(2);
            power(0);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("the earlier power-on was applied after the power-off", host.accOn);
            waitFor(() -> !host.storageManager.store.enabled && !host.fisheyeAutomation.active);
        } finally {
            service.close();
        }
    }
}
