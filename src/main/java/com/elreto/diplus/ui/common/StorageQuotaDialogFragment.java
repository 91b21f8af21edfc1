/*
 * Reads each volume's keep and max values from the activity's DeviceSettings and measures the
 * volume with StatFs into a StorageEntry, skipping an SD card or USB drive that is not mounted.
 * Each entry gets a row with a title, a DualSeekBar, two number fields with percent labels and a
 * warning line. The two text watchers and the seek listener all hold the same entry and the row's
 * controls, so an edit in any one of them works on one shared entry. OK passes this fragment, the
 * activity state and the activity to DialogClickListener.
 */
package com.elreto.diplus.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.StatFs;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.dvr.config.DeviceSettings;
import app.handlers.DialogClickListener;
import app.handlers.StorageQuotaSeekListener;
import app.theme.ModernStyles;
import app.util.AppUtils;

/**
 * Edits, for each mounted recording volume (internal storage, SD card, USB drive), how much space
 * recordings may take and how much must stay free. The two values share one DualSeekBar and two
 * number fields; OK stores them (DialogClickListener 0). The "key" argument names the preference
 * to reload afterwards.
 */
public final class StorageQuotaDialogFragment extends DialogFragment {

    /** One volume: sizes in GB, keepGb free space to keep, maxGb the most recordings may take. */
    public static final class StorageEntry {
        public final String path;
        /**
         * A string resource id, shown as the row title.
         */
        public final int label;
        public final double totalGb;
        public final double freeGb;
        /** The smallest free space that may be asked for. */
        public final double ratio;
        public double keepGb;
        public double maxGb;
        /**
         * Stays null until createRow sets it; updateExceedWarning does nothing while it is null.
         */
        public TextView warningView;

        public StorageEntry(String path, int label, double totalGb, double freeGb, double keepGb, double maxGb) {
            this.path = path;
            this.label = label;
            this.totalGb = totalGb;
            this.freeGb = freeGb;
            // The smallest free space is 1 GB, or the whole volume when it is smaller, e.g. 0.5
            // for a 0.5 GB volume.
            this.ratio = Math.min(1.0, totalGb);
            // Keep is clamped to [ratio, totalGb]: on a 64 GB volume, 0 becomes 1 and 100 becomes
            // 64.
            this.keepGb = Math.max(ratio, Math.min(keepGb, totalGb));
            // Max may use only what is left after keep and never drops below 0: with total 64 and
            // keep 8, a max of 60 becomes 56. A volume measured as 0 GB ends with keep and max
            // both 0.
            this.maxGb = Math.max(0, Math.min(maxGb, totalGb - this.keepGb));
        }
    }

    public final ArrayList<StorageEntry> entries = new ArrayList<>();

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        // The cast needs the dialog to be hosted by a NaviActivity; any other host throws
        // ClassCastException.
        NaviActivity activity = (NaviActivity) requireActivity();
        DeviceSettings settings = activity.state;
        // Clearing stops rows from doubling when the dialog is created again on the same instance.
        entries.clear();
        // Internal storage uses the sentry settings, the SD card the cdr ones and USB the usb
        // ones; the order of these calls sets the order of the rows.
        addVolume(AppUtils.internalStoragePath, R.string.storage_name_internal, settings.sentryKeepGb, settings.sentryMaxFolderGb, true);
        addVolume(AppUtils.SDCARD_PATH, R.string.storage_name_sd, settings.cdrKeepGb, settings.cdrMaxFolderGb, false);
        addVolume(AppUtils.USB_PATH, R.string.storage_name_usb, settings.usbKeepGb, settings.usbMaxFolderGb, false);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        // Half padding on top and none at the bottom, because each row adds its own 8 dp above and
        // below.
        column.setPadding(padding, padding / 2, padding, 0);
        for (StorageEntry entry : entries) {
            column.addView(createRow(context, entry));
        }
        // The scroll view keeps the OK and Cancel buttons reachable when three rows do not fit on
        // the screen.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(column);
        return new MaterialAlertDialogBuilder(context, ModernStyles.themeOverlayRes(context))
                .setTitle(R.string.storage_quota_title)
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, new DialogClickListener(this, activity.state, activity, 0))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** Adds the volume if it is mounted; the internal storage is always listed. */
    public final void addVolume(String path, int label, double keepGb, double maxGb, boolean always) {
        File dir = new File(path);
        // Only the internal storage is listed when its directory is absent; a missing SD card or
        // USB drive is skipped.
        if (!always && !dir.isDirectory()) {
            return;
        }
        double total = 0;
        double free = 0;
        try {
            StatFs stat = new StatFs(path);
            // Divided by 1024³, so sizes are in GiB: 32 × 1073741824 bytes gives 32.0.
            total = stat.getTotalBytes() / 1073741824.0;
            free = stat.getAvailableBytes() / 1073741824.0;
        } catch (IllegalArgumentException e) {
            if (!always) {
                return;
            }
        }
        entries.add(new StorageEntry(path, label, total, free, keepGb, maxGb));
    }

    public final View createRow(Context context, StorageEntry entry) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(0, dp(8), 0, dp(8));
        TextView title = new TextView(context);
        title.setText(context.getString(entry.label) + "  " + context.getString(R.string.storage_gb, formatNumber(entry.totalGb)));
        row.addView(title);
        DualSeekBar bar = new DualSeekBar(context);
        // The bar's maximum is rounded up so it covers a fractional total, e.g. 29.7 GB gives 30.
        bar.setMax((int) Math.ceil(entry.totalGb));
        // The bar holds whole numbers, so 7.5 shows as 7 here while the field shows "7.5"; the
        // values go in as (max, keep).
        bar.setValues((int) entry.maxGb, (int) entry.keepGb);
        row.addView(bar);

        LinearLayout fields = new LinearLayout(context);
        fields.setOrientation(LinearLayout.HORIZONTAL);
        EditText maxInput = numberField(context, entry.maxGb, R.string.storage_quota_max);
        TextView maxLabel = new TextView(context);
        maxLabel.setText(formatPercent(entry.maxGb, entry.totalGb));
        EditText keepInput = numberField(context, entry.keepGb, R.string.storage_quota_keep);
        TextView keepLabel = new TextView(context);
        keepLabel.setText(formatPercent(entry.keepGb, entry.totalGb));
        // Width 0 with weight 1 gives the two fields equal shares of the spare width, the percent
        // labels take their natural width, and -2 is WRAP_CONTENT for the height.
        fields.addView(maxInput, new LinearLayout.LayoutParams(0, -2, 1f));
        fields.addView(maxLabel);
        fields.addView(keepInput, new LinearLayout.LayoutParams(0, -2, 1f));
        fields.addView(keepLabel);
        row.addView(fields);

        // The warning view is stored on the entry so that updateExceedWarning can reach it from
        // the listeners; the call below sets its first visibility.
        entry.warningView = new TextView(context);
        entry.warningView.setText(R.string.storage_quota_exceeded);
        entry.warningView.setTextColor(0xFFF57C1F);
        row.addView(entry.warningView);
        updateExceedWarning(entry);

        maxInput.addTextChangedListener(new UpperBoundWatcher(this, entry, maxInput, bar, maxLabel));
        keepInput.addTextChangedListener(new LowerBoundWatcher(this, entry, keepInput, bar, keepLabel));
        bar.setOnValuesChangedListener(new StorageQuotaSeekListener(this, entry, bar, keepInput, maxInput, keepLabel, maxLabel));
        return row;
    }

    public final EditText numberField(Context context, double value, int hint) {
        EditText field = new EditText(context);
        // The decimal flag allows a fraction, and without the signed flag no minus sign can be
        // typed.
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        field.setHint(hint);
        field.setText(formatNumber(value));
        return field;
    }

    public final int dp(int value) {
        // Turns dp into pixels, rounded; 16 dp at a density of 1.5 gives 24 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Whole values print without decimals: 32.0 gives "32", 31.5 gives "31.5". */
    public static String formatNumber(double value) {
        // Locale.ROOT keeps '.' as the decimal mark on any device, and %.1f rounds, so 31.46 gives
        // "31.5".
        return value == (long) value ? String.valueOf((long) value) : String.format(Locale.ROOT, "%.1f", value);
    }

    /** value as a share of total, "0%" for an empty volume. */
    public static String formatPercent(double value, double total) {
        if (total <= 0) {
            return "0%";
        }
        // Rounded to a whole percent, halves going up: 8 of 64 is 12.5, which prints as "13%".
        return String.format(Locale.ROOT, "%.0f%%", value * 100 / total);
    }

    /** Shown while the space to keep free is more than is free now plus what recordings may give back. */
    public static void updateExceedWarning(StorageEntry entry) {
        if (entry.warningView != null) {
            // E.g. keep 10, free 4 and max 5 shows the warning, since 10 > 9; keep 9 hides it.
            entry.warningView.setVisibility(entry.keepGb > entry.freeGb + entry.maxGb ? View.VISIBLE : View.GONE);
        }
    }
}
