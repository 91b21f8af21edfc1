package com.elreto.diplus.safe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** A client that subscribes to the data service under a key; the service keeps it to reach the client. Calls are one-way: the caller does not wait for the receiver. */
public interface AdbSetupTask extends IInterface {
    String DESCRIPTOR = "com.elreto.diplus.safe.AdbSetupTask";

    /** The service is done with what the client subscribed for. */
    void onDone() throws RemoteException;

    /** The receiving side: a local object, or the binder that carries the calls to one. */
    abstract class LayoutItem extends Binder implements AdbSetupTask {
        public LayoutItem() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AdbSetupTask asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AdbSetupTask) return (AdbSetupTask) local;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    onDone();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements AdbSetupTask {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onDone() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(1, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
