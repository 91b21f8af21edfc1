/*
 * Runs one of two outcomes on a GattRegistration, chosen by kind, so the same class can be posted
 * for either. Kind 0 fails it with a fixed message, and any other kind completes it.
 */
package com.elreto.diplus.host.persistent;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final BluetoothGattSession.GattRegistration callback;

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        BluetoothGattSession.GattRegistration callback = this.callback;
        // Only 0 selects failure. Every other value, including negative ones, completes the
        // registration.
        switch (kind) {
            case 0:
                callback.fail("注册或读取超时");
                return;
            default:
                callback.complete();
                return;
        }
    }

    public CallbackRunnable(BluetoothGattSession.GattRegistration callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }
}
