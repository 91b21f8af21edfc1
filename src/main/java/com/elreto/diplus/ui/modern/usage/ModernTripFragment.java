/*
 * Shows driving trips as a paged list of up to 30 TripProjection records, with a summary header
 * for the first one. loadItemsSince first asks the LogicServiceClient for projected trips. If that
 * gives fewer than 30, it tops the page up with legacy TripInfo records, converted into version-1
 * projections with negative ids. onItemsChanged fills the header, and TripAdapter binds each row
 * with the shared static formatters. Only trips with a positive id open on click.
 */
package com.elreto.diplus.ui.modern.usage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.CallbackDispatcher;
import app.telemetry.db.TripProjection;
import app.util.AppUtils;
import app.util.SystemUtil;

import com.elreto.diplus.R;
import com.elreto.diplus.databinding.FragmentModernRecordListBinding;
import com.elreto.diplus.databinding.ModernUsageTripRowBinding;
import com.elreto.diplus.db.bm.TripInfo;
import com.elreto.diplus.db.telemetry.TripElevationSummary;
import com.elreto.diplus.logic.client.LogicServiceClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

public class ModernTripFragment extends RecordListFragment {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final List loadItems(final Context context) {
        return loadItemsSince(Long.MAX_VALUE);
    }

    @Override
    public final RecyclerView.Adapter createAdapter(final ArrayList items) {
        // Clicks go to a CallbackDispatcher, which the adapter holds as its Consumer of
        // TripProjection.
        return new TripAdapter(items, new CallbackDispatcher(this, 21));
    }

    @Override
    public final boolean isSolteTecMode() {
        return true;
    }

    @Override
    public final long getItemTimeMs(final Object item) {
        final TripProjection trip = (TripProjection) item;
        // Projections below version 2, which include every converted legacy record, are keyed by
        // end time; newer ones by start time.
        return trip.getProjectionVersion() < 2 ? trip.getEndWallMs() : trip.getStartWallMs();
    }

    @Override
    public final List loadItemsSince(final long startTimeInclusive) {
        final LogicServiceClient client = LogicServiceClient.instance;
        if (client == null) {
            return Collections.emptyList();
        }
        final String json = client.queryRange(9, 30, startTimeInclusive, 0L);
        final TripProjection[] projections = (TripProjection[]) LogicServiceClient.fromJson(
                new TripProjection[0], TripProjection[].class, json);
        final List projectedItems;
        // An empty reply becomes an empty list, so the size checks below work the same either way.
        if (projections.length == 0) {
            projectedItems = Collections.emptyList();
        } else {
            projectedItems = Arrays.asList(projections);
        }
        // A full page of 30 projections needs no legacy records.
        if (projectedItems.size() >= 30) {
            return projectedItems;
        }

        // Fill the rest of the page with legacy trip records converted to projections.
        final long legacyStart = projectedItems.isEmpty()
                ? startTimeInclusive
                : ((TripProjection) projectedItems.get(projectedItems.size() - 1)).getStartWallMs();
        // Legacy records are read from the oldest projection's start time, or from the original
        // bound when there are none. Only the remaining slots are requested: with 22 projections,
        // 8 legacy trips are asked for.
        final List legacyItems = client.queryTrips(30 - projectedItems.size(), legacyStart);
        // With no legacy records, the projections are returned unchanged.
        if (legacyItems.isEmpty() || projectedItems.size() >= 30) {
            return projectedItems;
        }

        final List result = new ArrayList(Math.min(30, projectedItems.size() + legacyItems.size()));
        result.addAll(projectedItems);
        for (final TripInfo trip : (List<TripInfo>) legacyItems) {
            // Stops at 30 even if the legacy query returned more.
            if (result.size() >= 30) {
                break;
            }
            // Travel time is multiplied by 1000 and rounded, so 1234.5 becomes 1234500 ms, with
            // negatives clamped to 0.
            final long duration = Math.max(0L, Math.round(trip.getTravelTime() * 1000.0));
            // Mileage readings are divided by 10 to get km: 123450 to 123789 gives 33.9.
            // setDistance stores that value times 10 again.
            final double distance = Math.max(0.0, (trip.getMileageEnd() - trip.getMileageStart()) / 10.0);
            final TripProjection projection = new TripProjection();
            // The id is the negated end time, at least 1 before negating, so it is always -1 or
            // lower. Converted trips are therefore never openable and still get a usable stable
            // id.
            projection.setTripId(-Math.max(1L, trip.getTimeEnd()));
            projection.setStartWallMs(trip.getTimeStart());
            projection.setEndWallMs(trip.getTimeEnd());
            projection.setTotalDurationMs(duration);
            projection.setMovingDurationMs(duration);
            projection.setDistance(distance * 10.0);
            projection.setDistanceKm(distance);
            projection.setElectricDelta(
                    Math.max(0.0, trip.getElecConEnd() - trip.getElecConStart()));
            // The delta is clamped at 0, but the net value keeps its sign, so regenerated energy
            // can show as negative.
            projection.setElectricNetKwh(trip.getElecConEnd() - trip.getElecConStart());
            projection.setFuelDelta(
                    Math.max(0.0, trip.getFuelConEnd() - trip.getFuelConStart()));
            // Both speeds are 0 unless distance and duration are positive, which avoids dividing
            // by zero. Example: 33.9 km over 1800000 ms gives 67.8 km/h, and averageSpeed is ten
            // times that, 678.0.
            projection.setAverageSpeed(distance > 0.0 && duration > 0L ? (distance * 36_000_000d) / duration : 0.0);
            projection.setAverageSpeedKph(distance > 0.0 && duration > 0L ? distance * 3_600_000d / duration : 0.0);
            projection.setSocStart(trip.getElecPerStart());
            projection.setSocEnd(trip.getElecPerEnd());
            projection.setFuelPercentStart(trip.getFuelPerStart());
            projection.setFuelPercentEnd(trip.getFuelPerEnd());
            projection.setStartMileage(trip.getMileageStart());
            projection.setEndMileage(trip.getMileageEnd());
            // Version 1 makes the drive/reverse field show a dash and makes the item keyed by end
            // time.
            projection.setProjectionVersion(1);
            // Marked closed so that, without elevation data, the row says unavailable rather than
            // collecting.
            projection.setClosed(true);
            result.add(projection);
        }
        return result;
    }

    @Override
    public final void onItemsChanged(final ArrayList items) {
        final FragmentModernRecordListBinding binding = this.binding;
        if (binding == null) {
            return;
        }
        binding.heroLabel.setText(R.string.modern_usage_latest_trip);
        binding.firstLabel.setText(R.string.duration);
        binding.secondLabel.setText(R.string.modern_usage_drive_reverse_time);
        binding.thirdLabel.setText(R.string.modern_usage_net_electric);
        if (items.isEmpty()) {
            binding.heroValue.setText("—");
            // Unlike the value fields, the detail line is cleared rather than dashed.
            binding.heroDetail.setText("");
            binding.firstValue.setText("—");
            binding.secondValue.setText("—");
            binding.thirdValue.setText("—");
            return;
        }
        final TripProjection latest = (TripProjection) items.get(0);
        final Context context = binding.getRoot().getContext();
        // The first item is taken as the latest trip.
        binding.heroValue.setText(formatDistance(latest.getDistanceKm()));
        binding.heroDetail.setText(
                AppUtils.logTimeFormat.format(latest.getStartWallMs()) + " · " + formatSocRange(latest));
        binding.firstValue.setText(formatDuration(context, latest.getTotalDurationMs()));
        binding.secondValue.setText(formatDriveReverse(context, latest));
        binding.thirdValue.setText(formatEnergyAndFuel(latest.getElectricNetKwh(), latest.getFuelDelta()));
    }

    public static String formatDuration(final Context context, final long ms) {
        return SystemUtil.formatDuration(context, Math.max(0L, ms) / 1000L);
    }

    public static String formatDriveReverse(final Context context, final TripProjection trip) {
        // Records below version 2 carry no gear durations, so a dash is shown.
        if (trip.getProjectionVersion() < 2) {
            return "—";
        }
        return "D " + formatDuration(context, trip.getDriveGearDurationMs())
                + " / R " + formatDuration(context, trip.getReverseGearDurationMs());
    }

    public static String formatDistance(final double distanceKm) {
        // NaN, infinite or negative distances show a dash; 33.94 gives "33.9km".
        return Double.isFinite(distanceKm) && distanceKm >= 0.0
                ? formatText("%.1fkm", distanceKm)
                : "—";
    }

    public static String formatEnergyAndFuel(final double electricNetKwh, final double fuelDeltaL) {
        // Fuel is appended only when positive. Example: 2.34 kWh and 1.26 L give "2.3kWh + 1.3L",
        // and with no fuel just "2.3kWh".
        if (!Double.isFinite(electricNetKwh) || !Double.isFinite(fuelDeltaL)) {
            return "—";
        }
        String value = formatText("%.1fkWh", electricNetKwh);
        if (fuelDeltaL > 0.0) {
            value = new StringBuilder(value)
                    .append(formatText(" + %.1fL", fuelDeltaL))
                    .toString();
        }
        return value;
    }

    /** The trip row's and the vehicle data page's use per 100 km (metric 6). */
    public static String formatPer100Km(final double distanceKm, final double electricNetKwh, final double fuelDeltaL) {
        final String consumption;
        // A distance that is not positive gives a dash and avoids dividing by zero.
        if (!Double.isFinite(distanceKm) || distanceKm <= 0.0) {
            consumption = "—";
        } else {
            String value = "";
            // Each part appears only when positive. Example: 5.0 kWh over 33.9 km gives "14.7kWh",
            // and with no energy at all the result is a dash.
            if (Double.isFinite(electricNetKwh) && electricNetKwh > 0.0) {
                value = formatText("%.1fkWh", (electricNetKwh * 100.0) / distanceKm);
            }
            if (Double.isFinite(fuelDeltaL) && fuelDeltaL > 0.0) {
                if (!value.isEmpty()) {
                    value = value + " + ";
                }
                value = new StringBuilder(value)
                        .append(formatText("%.1fL", (fuelDeltaL * 100.0) / distanceKm))
                        .toString();
            }
            consumption = value.isEmpty() ? "—" : value;
        }
        return consumption;
    }

    public static String formatSocRange(final TripProjection trip) {
        final double start = trip.getSocStart();
        // Both ends must be finite and within 0 to 100, or the whole range is a dash.
        if (!Double.isFinite(start) || start < 0.0 || start > 100.0) {
            return "—";
        }
        final double end = trip.getSocEnd();
        if (!Double.isFinite(end) || end < 0.0 || end > 100.0) {
            return "—";
        }
        return formatText("%s → %s", formatPercent(trip.getSocStart()), formatPercent(trip.getSocEnd()));
    }

    public static String formatPercent(final double percent) {
        // Values within 0.000001 of a whole number drop the decimal: 80.0000001 gives "80%", while
        // 72.5 gives "72.5%".
        return Math.abs(percent - Math.rint(percent)) < 0.000001
                ? formatText("%.0f%%", percent)
                : formatText("%.1f%%", percent);
    }

    public static String formatText(final String format, final Object... args) {
        // Uses the default locale, so the decimal separator follows the device settings.
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * Binds trips to rows, keeping the list it was given and using trip ids as stable ids.
     * Converted legacy trips have negative ids, distinct from positive ones.
     */
    public static final class TripAdapter extends RecyclerView.Adapter<TripAdapter.TripViewHolder> {
        public final List<TripProjection> trips;
        public final Consumer<TripProjection> clickListener;

        public TripAdapter(final ArrayList trips, final CallbackDispatcher clickListener) {
            this.trips = trips;
            this.clickListener = clickListener;
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public final TripViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            final ModernUsageTripRowBinding binding = ModernUsageTripRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new TripViewHolder(binding);
        }

        @Override
        public final void onBindViewHolder(@NonNull final TripViewHolder holder, final int position) {
            final TripProjection trip = trips.get(position);
            final Context context = holder.itemView.getContext();
            final ModernUsageTripRowBinding binding = holder.binding;
            binding.timeStart.setText(AppUtils.logTimeFormat.format(trip.getStartWallMs()));
            binding.energyChange.setText(formatSocRange(trip));
            final TripElevationSummary elevation = trip.getElevation();
            final boolean hasKnownElevation = elevation != null && elevation.isAvailable();
            // The elevation line is always shown. Without data, its text says whether the trip is
            // closed (unavailable) or still open (collecting).
            binding.elevation.setVisibility(View.VISIBLE);
            if (hasKnownElevation) {
                binding.elevation.setText(context.getString(
                        R.string.modern_usage_elevation_format,
                        elevation.endAltitudeMeters,
                        elevation.ascentMeters,
                        elevation.descentMeters));
            } else {
                binding.elevation.setText(trip.isClosed()
                        ? R.string.modern_usage_elevation_unavailable
                        : R.string.modern_usage_elevation_collecting);
            }
            // Only trips with a real id can be opened.
            final boolean openable = trip.getTripId() > 0L;
            // Clickability, focus and the listener are reset together on every bind, so a recycled
            // row from an openable trip keeps no listener for a legacy trip.
            holder.itemView.setClickable(openable);
            holder.itemView.setFocusable(openable);
            holder.itemView.setOnClickListener(openable
                    ? new com.google.android.material.snackbar.a(14, this, trip) : null);

            binding.duration.setText(formatDuration(context, trip.getTotalDurationMs()));
            binding.driveReverse.setText(formatDriveReverse(context, trip));
            binding.mileage.setText(formatDistance(trip.getDistanceKm()));
            final double averageSpeedKph = trip.getAverageSpeedKph();
            // Negative or non-finite speeds show a dash.
            binding.averageSpeed.setText(Double.isFinite(averageSpeedKph) && averageSpeedKph >= 0.0
                    ? formatText("%.1fkm/h", averageSpeedKph) : "—");
            binding.consumption.setText(formatEnergyAndFuel(trip.getElectricNetKwh(), trip.getFuelDelta()));
            binding.consumption100.setText(formatPer100Km(trip.getDistanceKm(), trip.getElectricNetKwh(), trip.getFuelDelta()));
        }

        @Override
        public final int getItemCount() {
            return trips.size();
        }

        @Override
        public final long getItemId(final int position) {
            // Legacy-converted trips report their negative ids here as well.
            return trips.get(position).getTripId();
        }

        /**
         * Holds the row binding so onBindViewHolder reaches its views directly.
         */
        public static final class TripViewHolder extends RecyclerView.ViewHolder {
            public final ModernUsageTripRowBinding binding;

            public TripViewHolder(final ModernUsageTripRowBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
