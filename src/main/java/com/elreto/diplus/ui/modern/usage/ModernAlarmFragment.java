/*
 * Lists alarm log entries fetched from the logic service and summarizes the first entry in the
 * hero card above the list. Both the full load and later loads go through loadItemsSince, which
 * calls getAlarms(30, id) on LogicServiceClient.instance and returns an empty list when no client
 * instance exists. The list the base class passes to createAdapter is kept by reference in
 * AlarmAdapter. Rows and the hero share alarmTypeLabel for type names, and rows use styleBadge to
 * color the type and read-state badges by severity.
 */
package com.elreto.diplus.ui.modern.usage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.elreto.diplus.R;
import com.elreto.diplus.databinding.FragmentModernRecordListBinding;
import com.elreto.diplus.databinding.ModernUsageAlarmRowBinding;
import com.elreto.diplus.logic.client.LogicServiceClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.obbetra.AlarmLog;
import app.theme.ModernStyles;
import app.util.AppUtils;

public class ModernAlarmFragment extends RecordListFragment {
    @Override
    public final List loadItems(Context context) {
        // The full load uses the paged call with Long.MAX_VALUE as its id argument.
        return loadItemsSince(Long.MAX_VALUE);
    }

    @Override
    public final List loadItemsSince(long lastId) {
        LogicServiceClient client = LogicServiceClient.instance;
        // Without a client instance the result is an empty immutable list rather than null.
        return client == null ? Collections.emptyList() : client.getAlarms(30, lastId);
    }

    @Override
    public final long getItemTimeMs(Object item) {
        // Items must be AlarmLog instances, or this cast throws.
        return ((AlarmLog) item).getTime();
    }

    @Override
    public final RecyclerView.Adapter createAdapter(ArrayList items) {
        return new AlarmAdapter(items);
    }

    @Override
    public final void onItemsChanged(ArrayList items) {
        FragmentModernRecordListBinding binding = this.binding;
        // The binding is null once the view is gone, so late updates are dropped.
        if (binding == null) {
            return;
        }
        binding.heroLabel.setText(R.string.modern_usage_latest_alarm);
        binding.heroMetrics.setVisibility(View.GONE);
        CharSequence value = "—";
        String detail = "";
        // An empty list leaves the hero showing a dash and an empty detail line.
        if (!items.isEmpty()) {
            AlarmLog latest = (AlarmLog) items.get(0);
            Context context = binding.getRoot().getContext();
            value = alarmTypeLabel(latest.getAlarmType(), context);
            String message = latest.getAlarm();
            // Blank or whitespace-only messages show as a dash, here and in each row.
            if (message == null || message.trim().isEmpty()) {
                message = "—";
            }
            detail = AppUtils.logTimeFormat.format(latest.getTime()) + " · " + message;
        }
        binding.heroValue.setText(value);
        binding.heroDetail.setText(detail);
    }

    public static final class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.AlarmViewHolder> {
        public final List<AlarmLog> items;

        public AlarmAdapter(ArrayList<AlarmLog> items) {
            this.items = items;
            // Stable ids let RecyclerView keep row identity across list changes; each id is the
            // alarm's time.
            setHasStableIds(true);
        }

        @Override
        public final long getItemId(int position) {
            return items.get(position).getTime();
        }

        @Override
        @NonNull
        public final AlarmViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.modern_usage_alarm_row, parent, false);
            return new AlarmViewHolder(ModernUsageAlarmRowBinding.bind(view));
        }

        @Override
        public final void onBindViewHolder(@NonNull AlarmViewHolder holder, int position) {
            AlarmLog alarm = items.get(position);
            Context context = holder.itemView.getContext();
            ModernUsageAlarmRowBinding row = holder.binding;
            row.time.setText(AppUtils.logTimeFormat.format(alarm.getTime()));
            row.alarmType.setText(alarmTypeLabel(alarm.getAlarmType(), context));
            int alarmType = alarm.getAlarmType();
            // Type 1 uses the danger color, type 2 the warning color, and any other type the
            // secondary text color; the same color feeds the type badge and the status bar.
            int severityColor = ContextCompat.getColor(context, alarmType == 1
                    ? R.color.modern_danger
                    : (alarmType == 2 ? R.color.modern_warning : R.color.modern_text_secondary));
            styleBadge(row.alarmType, severityColor, true);
            row.statusBar.setBackgroundColor(severityColor);
            String message = alarm.getAlarm();
            row.message.setText(message == null || message.trim().isEmpty()
                    ? "—"
                    : message);
            row.readState.setText(alarm.isRead() ? R.string.modern_usage_read : R.string.modern_usage_unread);
            // The read-state badge is drawn active only for unread alarms, in warning color.
            styleBadge(row.readState,
                    ContextCompat.getColor(context, alarm.isRead() ? R.color.modern_text_secondary : R.color.modern_warning),
                    !alarm.isRead());
            MaterialCardView rowCard = row.innerCard;
            rowCard.setStrokeWidth(1);
            rowCard.setStrokeColor(ContextCompat.getColor(context, R.color.modern_outline_soft));
            int cardColor = ContextCompat.getColor(context, R.color.modern_surface);
            // Unread rows get a faint tint, blending the surface color 3.5% toward the severity
            // color.
            if (!alarm.isRead()) {
                cardColor = ColorUtils.blendARGB(cardColor, severityColor, 0.035F);
            }
            rowCard.setCardBackgroundColor(cardColor);
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        public static final class AlarmViewHolder
                extends RecyclerView.ViewHolder {
            public final ModernUsageAlarmRowBinding binding;

            public AlarmViewHolder(ModernUsageAlarmRowBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }

    public static void styleBadge(TextView view, int color, boolean active) {
        int base = ContextCompat.getColor(view.getContext(), R.color.modern_surface_variant);
        // An active badge fills the surface variant blended 10% toward the given color and strokes
        // with that color at reduced alpha; an inactive one keeps the plain surface variant and
        // soft outline.
        int fill = active ? ColorUtils.blendARGB(base, color, 0.10F) : base;
        int stroke = active
                ? ModernStyles.withAlpha(color, 0x69)
                : ContextCompat.getColor(view.getContext(), R.color.modern_outline_soft);
        view.setBackground(ModernStyles.createStrokeBackground(view, fill, stroke, 8));
        view.setTextColor(color);
    }

    public static CharSequence alarmTypeLabel(int alarmType, Context context) {
        if (alarmType == 0) {
            return context.getText(R.string.modern_usage_alarm_unclassified);
        }
        if (alarmType == 1) {
            return context.getText(R.string.modern_usage_alarm_power_loss);
        }
        if (alarmType == 2) {
            return context.getText(R.string.modern_usage_alarm_data_missing);
        }
        // Unrecognized types fall back to a format string filled with the raw number, e.g. type 5.
        return context.getString(R.string.modern_usage_alarm_unknown_format, alarmType);
    }
}
