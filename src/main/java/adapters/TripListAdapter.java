package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elreto.diplus.databinding.TripItemBinding;
import com.elreto.diplus.db.bm.TripInfo;

import java.util.List;
import java.util.Locale;

import app.util.AppUtils;
import app.util.SystemUtil;

/**
 * The classic trip list: start time, duration, distance, average speed and energy used per trip.
 * Mileage is stored in tenths of a kilometre, as on the home page.
 */
public class TripListAdapter extends BaseAdapter {
    public final Context context;
    public final List<TripInfo> trips;

    public TripListAdapter(Context context, List<TripInfo> trips) {
        this.context = context;
        this.trips = trips;
    }

    @Override
    public int getCount() {
        return trips.size();
    }

    @Override
    public TripInfo getItem(int position) {
        return trips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return trips.get(position).getTimeStart();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TripItemBinding binding = convertView == null
                ? TripItemBinding.inflate(LayoutInflater.from(context), parent, false)
                : TripItemBinding.bind(convertView);
        TripInfo trip = getItem(position);
        binding.timeStart.setText(AppUtils.logTimeFormat.format(trip.getTimeStart()));
        // The trip's travel time (seconds, as the tracker keeps it and the modern trip page shows it).
        long seconds = Math.max(0, Math.round(trip.getTravelTime() * 1000.0)) / 1000;
        binding.time.setText(SystemUtil.formatDuration(context, seconds));
        double mileage = (trip.getMileageEnd() - trip.getMileageStart()) / 10.0;
        binding.mileage.setText(String.format(Locale.ROOT, "%.1fkm", mileage));
        binding.avgSpeed.setText(seconds == 0 ? "-" : String.format(Locale.ROOT, "%.1fkm/h", 3600.0 * mileage / seconds));
        double elecCon = trip.getElecConEnd() - trip.getElecConStart();
        double fuelCon = trip.getFuelConEnd() - trip.getFuelConStart();
        binding.consumption.setText(String.format(Locale.ROOT, "%.1fkWh", elecCon)
                + (fuelCon == 0 ? "" : String.format(Locale.ROOT, "+%.1fL", fuelCon)));
        return binding.getRoot();
    }
}
