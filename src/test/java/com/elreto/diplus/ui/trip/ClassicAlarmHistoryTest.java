package com.elreto.diplus.ui.trip;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Adapter;
import android.widget.TextView;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;

import app.obbetra.AlarmLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The classic trip page's alarm tab lists the alarms the logic host stored, asked through the data service. */
@RunWith(RobolectricTestRunner.class)
public class ClassicAlarmHistoryTest {

    /** The trip store of the started host, open and emptied, once the launcher is connected to it. */
    private static jalmerio.AndroidJalmeRio emptyTripStore(ProgramJoin program, NaviActivity activity) throws InterruptedException {
        waitFor(() -> activity.connected);
        jalmerio.AndroidJalmeRio store = program.host.hostService.persistentHost.storageManager.store;
        waitFor(() -> store.enabled && !program.host.hostService.persistentHost.resumePending);
        ProgramJoin.clearTripStore(store);
        return store;
    }

    @Test
    public void alarmTabListsTheAlarmTheHostStored() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
            jalmerio.AndroidJalmeRio store = emptyTripStore(program, activity);
            AlarmLog alarm = new AlarmLog();
            alarm.setTime(1_900_000_000_000L);
            alarm.setAlarmType(2);
            alarm.setAlarm("数据丢失:里程100.0 -> 120.0");
            store.insertTrip(alarm);
            TripFragment page = new TripFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            page.binding.radioGroup.check(R.id.rdobtnAlarm);
            Adapter listed = page.binding.listView.getAdapter();
            assertEquals(1, listed.getCount());
            android.view.View row = listed.getView(0, null, page.binding.listView);
            TextView type = row.findViewById(R.id.alarmType);
            TextView message = row.findViewById(R.id.message);
            assertEquals(activity.getString(R.string.modern_usage_alarm_data_missing), type.getText().toString());
            assertTrue(message.getText().toString().endsWith("120.0"));
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /**
     * The classic trip tab's row shows the stored trip's distance (mileage in tenths of a km), energy used, and its travel
     * time and the speed over it, as the modern trip page shows them (not the span to its last reading).
     */
    @Test
    public void tripTabRowShowsTheStoredTripsDistanceSpeedAndEnergy() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
            jalmerio.AndroidJalmeRio store = emptyTripStore(program, activity);
            // 33 km in 25 minutes of travel, before the host's current trip; the car then stood 5 minutes before the trip closed.
            com.elreto.diplus.db.bm.TripInfo trip = new com.elreto.diplus.db.bm.TripInfo();
            trip.setTimeStart(1_700_000_000_000L);
            trip.setTimeEnd(1_700_000_000_000L + 30 * 60_000L);
            trip.setTravelTime(25 * 60);
            trip.setMileageStart(123_450);
            trip.setMileageEnd(123_780);
            trip.setElecConStart(10.0);
            trip.setElecConEnd(14.5);
            Thread insert = new Thread(() -> store.database().tripDao().insert(trip));
            insert.start();
            insert.join();
            // The modern page lists the stored trip as a converted record (version 1), after the host's own projections.
            app.telemetry.db.TripProjection modern = null;
            for (Object item : new com.elreto.diplus.ui.modern.usage.ModernTripFragment().loadItemsSince(Long.MAX_VALUE)) {
                if (((app.telemetry.db.TripProjection) item).getProjectionVersion() == 1) modern = (app.telemetry.db.TripProjection) item;
            }
            TripFragment page = new TripFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            Adapter listed = page.binding.listView.getAdapter();
            assertEquals(1, listed.getCount());
            android.view.View row = listed.getView(0, null, page.binding.listView);
            assertEquals("33.0km", ((TextView) row.findViewById(R.id.mileage)).getText().toString());
            assertEquals(com.elreto.diplus.ui.modern.usage.ModernTripFragment.formatDuration(activity, modern.getTotalDurationMs()),
                    ((TextView) row.findViewById(R.id.time)).getText().toString());
            assertEquals("79.2km/h", ((TextView) row.findViewById(R.id.avgSpeed)).getText().toString());
            assertEquals("4.5kWh", ((TextView) row.findViewById(R.id.consumption)).getText().toString());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }
}
