/*
 * Runs one binder operation on a P2000Service when the task is run: mode 0 registers the binder, 1
 * updates it, 2 connects it with -1L as the second argument, and any other value, negative ones
 * included, releases it.
 */
package com.elreto.diplus.service;

import android.os.IBinder;

public final class BinderTask2 implements Runnable {
    public BinderTask2(P2000Service service, IBinder binder, int mode) {
        this.mode = mode;
        this.service = service;
        this.binder = binder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.service.registerBinder(this.binder);
                break;
            case 1:
                this.service.updateBinder(this.binder);
                break;
            case 2:
                this.service.connectBinder(this.binder, -1L);
                break;
            default:
                this.service.releaseBinder(this.binder);
        }
    }

    public final int mode;
    public final P2000Service service;

    public final IBinder binder;
}
