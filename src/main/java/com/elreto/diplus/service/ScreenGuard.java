package com.elreto.diplus.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The screen guard binder that the KPL process hands to the main service in the
 * com.elreto.diplus.KPL_SCREEN_GUARD broadcast (extra "guard"); the main service passes it on to
 * the data service.
 */
public interface ScreenGuard extends IInterface {
    String DESCRIPTOR = "com.elreto.diplus.service.ScreenGuard";

    abstract class Stub extends Binder implements ScreenGuard {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object for a binder of this process, else a proxy holding the remote binder. */
        public static ScreenGuard asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ScreenGuard) {
                return (ScreenGuard) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    final class Proxy implements ScreenGuard {
        public final IBinder remote;

        public Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }
    }
}
