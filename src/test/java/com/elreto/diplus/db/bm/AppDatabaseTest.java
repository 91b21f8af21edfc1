/*
 * Opens a fresh in-memory Room database for each test and closes it afterwards. Trip, charging and
 * alarm rows are written through their DAOs and read back through the queries that select by
 * latest time, type and time bounds.
 */
package com.elreto.diplus.db.bm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.room.Room;

import app.obbetra.AlarmLog;
import app.obbetra.ChargingLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older trip, charging and alarm logs, written and read through their DAOs. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private AppDatabase db;

    @Before
    public void open() {
        // Room refuses queries on the main thread unless allowed, and the test calls the DAOs
        // directly.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void tripsChargingAndAlarmLogs() {
        // The rows are inserted out of time order, so getLatest must pick the largest end time,
        // 3000, no matter the insertion order.
        for (long end : new long[]{1000L, 3000L, 2000L}) {
            TripInfo trip = new TripInfo();
            trip.setTimeEnd(end);
            db.tripInfoDao().insert(trip);
        }
        assertEquals(3000L, db.tripDao().getLatest().getTimeEnd());
        assertEquals(1000L, db.tripInfoDao().getAll().get(0).getTimeEnd());
        // Before 3000 returns 1000 and 2000 but not 3000 itself; after 2000 returns only 3000, so
        // both bounds are exclusive.
        assertEquals(2, db.tripInfoDao().getTripsBefore(10, 3000L).size());
        assertEquals(1, db.tripInfoDao().getTripsAfter(10, 2000L).size());

        assertNull(db.chargingLogDao().findLatest());
        ChargingLog fast = new ChargingLog();
        fast.setTime(500L);
        fast.setChargingType(2);
        ChargingLog slow = new ChargingLog();
        slow.setTime(900L);
        slow.setChargingType(1);
        db.chargingLogDao().insert(fast, slow);
        assertEquals(900L, db.chargingLogDao().findLatest().getTime());
        // Only the type-2 row at 500 matches; the type-1 row is excluded even though it is also
        // before 1000.
        assertEquals(1, db.chargingLogDao().selectByTypeBefore(2, 10, 1000L).size());
        db.chargingLogDao().deleteAll();
        assertNull(db.chargingLogDao().selectLatest());

        AlarmLog alarm = new AlarmLog();
        alarm.setTime(700L);
        db.alarmLogDao().insert(alarm);
        assertEquals(1, db.alarmLogDao().selectOlderThan(10, 800L).size());
        // The bound is strict: 700 is older than 800 but not older than 700.
        assertEquals(0, db.alarmLogDao().selectOlderThan(10, 700L).size());
    }
}
