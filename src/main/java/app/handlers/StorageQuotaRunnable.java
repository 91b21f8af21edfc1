/*
 * Runnable that carries the total and used sizes of the internal, SD card and USB volumes, plus
 * the request number selected, to whatever thread runs it. There it wraps them in a
 * StorageScanTask and runs that task through SafeRunner.runQuietly.
 */
package app.handlers;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.common.StorageQuotaPreference;

import java.util.concurrent.ExecutorService;

public final class StorageQuotaRunnable implements Runnable {
    public final double internalTotal;
    public final double internalUsed;
    /**
     * The request number the scan checks with isStaleRequest before adding each further volume.
     */
    public final int selected;
    public final double sdTotal;
    public final double sdUsed;
    public final double usbTotal;
    public final double usbUsed;
    public final StorageQuotaPreference preference;

    public StorageQuotaRunnable(StorageQuotaPreference preference, double internalTotal, double internalUsed, int selected, double sdTotal, double sdUsed, double usbTotal, double usbUsed) {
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
        // The eight values pass to StorageScanTask unchanged and in the same order.
        SafeRunner.runQuietly(new StorageScanTask(this.preference, this.internalTotal, this.internalUsed, this.selected, this.sdTotal, this.sdUsed, this.usbTotal, this.usbUsed));
    }
}
