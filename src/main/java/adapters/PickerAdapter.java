/*
 * Feeds a list view with one row per AlarmLog, filling each row's time, type label and message
 * from the item at that position. The list is held by reference, not copied, so the caller's
 * changes to it show up in the rows.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elreto.diplus.databinding.AlarmItemBinding;
import com.elreto.diplus.ui.modern.usage.ModernAlarmFragment;

import java.util.List;

import app.obbetra.AlarmLog;
import app.util.AppUtils;

/** The classic alarm list: time, kind and message of each alarm, newest first as given. */
public class PickerAdapter extends BaseAdapter {
    public final Context context;
    public final List<AlarmLog> alarms;

    public PickerAdapter(Context context, List<AlarmLog> alarms) {
        this.context = context;
        this.alarms = alarms;
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public AlarmLog getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The alarm's time doubles as the row id, so two alarms logged in the same millisecond
        // share an id.
        return alarms.get(position).getTime();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound rather than inflated again; inflating with attach false leaves
        // adding the row to the list view, which does that itself.
        AlarmItemBinding binding = convertView == null
                ? AlarmItemBinding.inflate(LayoutInflater.from(context), parent, false)
                : AlarmItemBinding.bind(convertView);
        AlarmLog alarm = getItem(position);
        binding.time.setText(AppUtils.logTimeFormat.format(alarm.getTime()));
        binding.alarmType.setText(ModernAlarmFragment.alarmTypeLabel(alarm.getAlarmType(), context));
        String message = alarm.getAlarm();
        // Null, empty or whitespace-only messages show a dash, e.g. "  " trims to empty and prints
        // "-".
        binding.message.setText(message == null || message.trim().isEmpty() ? "-" : message);
        return binding.getRoot();
    }
}
