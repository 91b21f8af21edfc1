/*
 * Supplier with two kinds. Kind 0 builds the overlay for an InstrumentController: an
 * InstrumentProjectionManager on the virtual display when desay mode is active, otherwise a
 * SupplierDisplayInstrument that resolves its display through a kind-1 supplier. Kind 1 returns
 * the controller's findTargetDisplay().
 */
package app.instrument;

import com.elreto.diplus.display.instrument.InstrumentProjectionManager;

import java.util.function.Supplier;

public final class DisplaySupplier implements Supplier {
    public final InstrumentController owner;
    public final int kind;

    public DisplaySupplier(InstrumentController owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return switch (kind) {
            case 0 -> {
                InstrumentController self = this.owner;
                boolean desay = self.isDesayActive();
                // isDesayActive() defers to config.usesDesay, so desay can report active while
                // desayEnabled is false; that case is rejected here.
                if (desay && !self.config.desayEnabled) {
                    throw new IllegalStateException("德赛投屏未开启");
                }
                yield desay ? new InstrumentProjectionManager(self.service, self.config, self.virtualDisplay)
                        : new SupplierDisplayInstrument(self.service, new DisplaySupplier(self, 1));
            }
            default -> this.owner.findTargetDisplay();
        };
    }
}
