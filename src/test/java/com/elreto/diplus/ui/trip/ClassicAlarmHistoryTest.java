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

    @Test
    public void alarmTabListsTheAlarmTheHostStored() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
            waitFor(() -> activity.connected);
            jalmerio.AndroidJalmeRio store = program.host.hostService.persistentHost.storageManager.store;
            waitFor(() -> store.enabled && !program.host.hostService.persistentHost.resumePending);
            ProgramJoin.clearTripStore(store);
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
}
