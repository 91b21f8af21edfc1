/*
 * Builds the quota list for the internal, SD card and USB volumes in that order. Each item gets a
 * StorageCheckSupplier tagged with this request's id and the volume index 0, 1 or 2. Between
 * volumes the preference is asked whether the request is stale; if so the scan stops and nothing
 * is delivered. Only a list covering all three volumes of a still-current request is posted to the
 * main handler.
 */
package app.handlers;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.common.StorageQuotaPreference;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import app.util.AppUtils;

public final class StorageScanTask implements SafeRunner.VoidTask {
    public final double internalTotal;
    public final double internalUsed;
    public final int selected;
    public final double sdTotal;
    public final double sdUsed;
    public final double usbTotal;
    public final double usbUsed;
    public final StorageQuotaPreference preference;

    public StorageScanTask(StorageQuotaPreference preference, double internalTotal, double internalUsed, int selected, double sdTotal, double sdUsed, double usbTotal, double usbUsed) {
        this.preference = preference;
        this.internalTotal = internalTotal;
        this.internalUsed = internalUsed;
        this.selected = selected;
        this.sdTotal = sdTotal;
        this.sdUsed = sdUsed;
        this.usbTotal = usbTotal;
        this.usbUsed = usbUsed;
    }

    @Override
    public final void run() {
        ExecutorService executor = StorageQuotaPreference.executor;
        StorageQuotaPreference preference = this.preference;
        ArrayList list = new ArrayList<>();
        // The request id compared by isStaleRequest, and passed to every supplier and to the final
        // post.
        int selected = this.selected;
        // Each further volume is scanned only while this request is still the current one.
        StorageQuotaPreference.addQuotaItem(list, AppUtils.internalStoragePath, this.internalTotal, this.internalUsed, R.string.storage_name_internal, true, new StorageCheckSupplier(preference, selected, 0));
        if (!preference.isStaleRequest(selected)) {
            StorageQuotaPreference.addQuotaItem(list, "/storage/sdcard", this.sdTotal, this.sdUsed, R.string.storage_name_sd, false, new StorageCheckSupplier(preference, selected, 1));
            if (!preference.isStaleRequest(selected)) {
                StorageQuotaPreference.addQuotaItem(list, "/storage/usbotg", this.usbTotal, this.usbUsed, R.string.storage_name_usb, false,
                        new StorageCheckSupplier(preference, selected, 2));
                if (!preference.isStaleRequest(selected)) {
                    // The last staleness check stops an older scan that finishes late from
                    // replacing newer results; the list is posted to the main thread's handler.
                    StorageQuotaPreference.mainHandler.post(new androidx.media3.common.util.b(preference, selected, list, 7));
                }
            }
        }
    }
}
