/*
 * Boolean check handed to StorageQuotaPreference.addStorageItem while a storage scan builds its
 * list, reporting preference.isStaleRequest for the scan's request number. mode records which
 * volume the check was made for; StorageScanTask passes 0 for internal storage, 1 for the SD card
 * and 2 for USB.
 */
package app.handlers;

import com.elreto.diplus.ui.common.StorageQuotaPreference;

import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

public final class StorageCheckSupplier implements BooleanSupplier {
    public final int mode;
    public final StorageQuotaPreference preference;
    /**
     * The request number of the scan this check belongs to, passed straight to isStaleRequest.
     */
    public final int index;

    public StorageCheckSupplier(StorageQuotaPreference preference, int index, int mode) {
        this.mode = mode;
        this.preference = preference;
        this.index = index;
    }

    @Override
    public final boolean getAsBoolean() {
        StorageQuotaPreference preference;
        int index;
        switch (this.mode) {
            case 0:
                preference = this.preference;
                index = this.index;
                ExecutorService executor = StorageQuotaPreference.executor;
                return preference.isStaleRequest(index);
            case 1:
                preference = this.preference;
                index = this.index;
                ExecutorService executor2 = StorageQuotaPreference.executor;
                return preference.isStaleRequest(index);
            default:
                preference = this.preference;
                index = this.index;
                ExecutorService executor3 = StorageQuotaPreference.executor;
                return preference.isStaleRequest(index);
        }
    }
}
