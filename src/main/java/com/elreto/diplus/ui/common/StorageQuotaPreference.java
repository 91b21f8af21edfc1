/*
 * Shows per-volume recording storage quotas as the summary of a settings dialog preference.
 * loadStorageQuota copies the keep-free and folder-size limits from the activity's DeviceSettings,
 * tags the request with a new counter value and hands a StorageQuotaRunnable to a shared
 * single-thread executor; the summary shows the not-set label until showQuota replaces it.
 * addQuotaItem and queryStorage fetch a volume's StorageInfo as JSON from the logic service and
 * stop once the supplied cancellation check turns true. isStaleRequest tells results of superseded
 * requests, or of a detached preference, apart from the current one.
 */
package com.elreto.diplus.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.activity.NamedThreadFactory;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.logic.client.LogicServiceClient;
import com.elreto.diplus.logic.client.StringRemoteCall;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.dvr.config.DeviceSettings;
import app.handlers.StorageCheckSupplier;
import app.handlers.StorageQuotaRunnable;
import storage.StorageInfo;

public class StorageQuotaPreference extends DialogPreference {

    /**
     * Shared by every instance, so quota requests run one after another, in submission order, on
     * one background thread.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(7));
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that a value bumped on the calling thread is seen by isStaleRequest on the
     * executor thread.
     */
    public volatile int requestCounter;

    public StorageQuotaPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    public StorageQuotaPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
        // The stored default is ignored, and setting the initial value starts a fresh quota load.
        loadStorageQuota();
    }

    @Override
    public final void onDetached() {
        // Bumping the counter before detaching makes any in-flight request's counter differ, so
        // isStaleRequest reports that request as stale.
        requestCounter++;
        super.onDetached();
    }


    @Override
    public final Object onGetDefaultValue(TypedArray typedArray, int index) {
        return typedArray.getString(index);
    }

    // A newer request (or detaching) bumps the counter, so older results are dropped
    public final boolean isStaleRequest(int myCounter) {
        return requestCounter != myCounter;
    }

    public final void loadStorageQuota() {
        NaviActivity naviActivity = NaviActivity.instance;
        // Without the activity or its settings, nothing is submitted, and both the summary and the
        // counter stay as they were.
        if (naviActivity == null) return;
        DeviceSettings deviceSettings = naviActivity.state;
        if (deviceSettings == null) return;

        // The limits are copied into locals, so the worker gets one consistent snapshot even if
        // the settings change later.
        double sentryKeepGb = deviceSettings.sentryKeepGb;
        double sentryMaxFolderSizeGb = deviceSettings.sentryMaxFolderGb;
        double cdrKeepGb = deviceSettings.cdrKeepGb;
        double cdrMaxFolderSizeGb = deviceSettings.cdrMaxFolderGb;
        double usbKeepGb = deviceSettings.usbKeepGb;
        double usbMaxFolderSizeGb = deviceSettings.usbMaxFolderGb;
        final int myCounter = ++requestCounter;
        setSummary(getContext().getString(R.string.storage_label_not_set));
        executor.execute(
                new StorageQuotaRunnable(
                        this,
                        sentryKeepGb,
                        sentryMaxFolderSizeGb,
                        myCounter, cdrKeepGb, cdrMaxFolderSizeGb, usbKeepGb, usbMaxFolderSizeGb
                )
        );

    }



    /** One line per scanned volume: its name, the most its recordings may take and the space kept free. */
    public final void showQuota(ArrayList<QuotaItem> items) {
        StringBuilder summary = new StringBuilder();
        for (QuotaItem item : items) {
            if (summary.length() > 0) summary.append('\n');
            // radius is passed to getString as the string resource for the volume label; longitude
            // holds the folder-size limit and latitude the keep-free amount, as addQuotaItem
            // builds them.
            summary.append(getContext().getString(item.radius)).append(": ").append(formatGigabytes(item.longitude))
                    .append(" / ").append(formatGigabytes(item.latitude));
            if (item.exceeded) summary.append(' ').append(getContext().getString(R.string.storage_quota_exceeded));
        }
        // An empty list falls back to the not-set label rather than leaving the summary blank.
        setSummary(summary.length() > 0 ? summary : getContext().getString(R.string.storage_label_not_set));
    }

    public static final class QuotaItem {
        public long usedGb;
        public boolean exceeded;
        public final double latitude, longitude;
        public final int radius;

        public QuotaItem(double latitude, double longitude, int radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
        }
    }

    public static void addQuotaItem(ArrayList<QuotaItem> items, String sentryPath, double sentryKeepGb, double sentryMaxFolderSizeGb, int radius, boolean alwaysAdd, StorageCheckSupplier checkSupplier) {
        StorageInfo storageInfo = queryStorage(sentryPath, checkSupplier);
        // A cancellation seen after the query leaves the list untouched, even when alwaysAdd is
        // set.
        if (checkSupplier.getAsBoolean()) {
            return;
        }
        // With alwaysAdd and no StorageInfo, the item is still added with usedGb 0, and it counts
        // as exceeded whenever keepGb is above zero.
        if ((alwaysAdd || (storageInfo != null && storageInfo.available))) {
            QuotaItem quotaItem = new QuotaItem(sentryKeepGb, sentryMaxFolderSizeGb, radius);
            // byte counts are converted to whole GiB
            quotaItem.usedGb = storageInfo == null ? 0L : storageInfo.usedBytes / 1073741824L;
            // Free and reserved space are each truncated to whole GiB before summing, so 3.9 GiB
            // free plus 1 GiB reserved gives 4, and a keep of 5 marks the item exceeded.
            quotaItem.exceeded = sentryKeepGb > (storageInfo == null ? 0L : storageInfo.freeBytes / 1073741824L) + (storageInfo != null ? storageInfo.reservedBytes / 1073741824L : 0L);
            items.add(quotaItem);
        }
    }



    public static String formatPercent(long totalGb, double usedGb) {
        // A zero or negative total returns early instead of dividing by it.
        if (totalGb <= 0) return "0%";
        double percent = usedGb * 100d / totalGb;
        // Rounds to a whole percent, so 37.5 used of 150 gives 25%.
        return String.format("%.0f%%", percent);
    }


    public final String formatGigabytes(double totalGb) {
        // Whole values drop the fraction, so 32.0 shows as 32, while 1.75 shows as 1.8 in the
        // default locale's format.
        return getContext().getString(R.string.storage_gb,
                totalGb == (long) totalGb ? String.valueOf((long) totalGb) : String.format("%.1f", totalGb));
    }

    public static StorageInfo queryStorage(String path, BooleanSupplier cancelledSupplier) {
        if (cancelledSupplier.getAsBoolean()) return null;
        LogicServiceClient logicServiceclient = LogicServiceClient.current;
        // Cancellation is checked again after looking up the client, so a request cancelled
        // meanwhile skips the remote call.
        if (logicServiceclient == null || cancelledSupplier.getAsBoolean()) return null;
        DiplusDataService client = logicServiceclient.getDataService();
        if (client == null) return null;
        // The string from the remote call, or the null default that callOrDefault is given, is
        // parsed as StorageInfo JSON, with null as the parse fallback.
        return LogicServiceClient.fromJsonOr(null, StorageInfo.class, (String) SafeRunner.callOrDefault(new StringRemoteCall(1, client, path), null));
    }


}
