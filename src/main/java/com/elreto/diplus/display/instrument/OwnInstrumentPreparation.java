/*
 * Gives the instrument setup steps a shared cancellation check and a marker exception for when the
 * USB device is missing.
 */
package com.elreto.diplus.display.instrument;

import java.io.IOException;
import java.util.function.BooleanSupplier;

public final class OwnInstrumentPreparation {
    public boolean usbWaitStarted;

    public static void throwIfCancelled(BooleanSupplier cancelled) throws InterruptedException {
        // Only reads the interrupt flag and does not clear it, so the flag stays set for later
        // checks.
        if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) throw new InterruptedException();
    }

    public static final class MissingUsb extends IOException {}
}
