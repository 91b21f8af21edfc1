/*
 * Display source registry whose target display is fetched on demand from a supplier. onFirstSource
 * fetches again when the display is missing or no longer valid, and throws when none is available.
 * onSourcesEmpty forgets the display so the next source resolves it afresh. status reports
 * unavailable for an invalid display, idle when none is held, and native active otherwise.
 */
package app.instrument;

import android.view.Display;

import com.elreto.diplus.R;
import com.elreto.diplus.service.MainService;

import java.util.function.Supplier;

public final class SupplierDisplayInstrument extends DisplaySourceRegistry {
    public final Supplier<Display> displaySupplier;

    public SupplierDisplayInstrument(MainService service, DisplaySupplier displaySupplier) {
        super(service);
        this.displaySupplier = displaySupplier;
    }

    @Override
    public void onFirstSource() {
        if (display == null || !display.isValid()) display = displaySupplier.get();
        if (display == null) {
            throw new IllegalStateException(service.getString(R.string.instrument_unavailable));
        }
    }

    @Override
    public void onSourcesEmpty() {
        display = null;
    }

    @Override
    public String status() {
        return display != null && !display.isValid() ? service.getString(R.string.instrument_unavailable)
                : service.getString(display == null ? R.string.instrument_idle : R.string.instrument_native_active);
    }
}
