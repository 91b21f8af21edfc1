/*
 * Defines a two-method binder contract between the data service and a display observer. Each Proxy
 * call writes the interface token plus its arguments and transacts, and Stub.onTransact checks the
 * token, reads the same fields and calls the implementation. getState is synchronous: its reply
 * carries an exception status followed by the state. onChange carries only its int and gets no
 * reply. asInterface returns the local stub inside its own process and a Proxy elsewhere.
 */
package com.elreto.diplus.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder observer of the display state that the data service calls: code 1 asks its state, code 2
 * (one-way) tells it what changed.
 */
public interface DisplayObserver extends IInterface {
    /**
     * Each Proxy call writes this token and enforceInterface checks it on the stub side, so both
     * must match exactly.
     */
    String DESCRIPTOR = "com.elreto.diplus.service.DisplayObserver";

    int getState() throws RemoteException;

    void onChange(int what) throws RemoteException;

    abstract class Stub extends Binder implements DisplayObserver {

        public Stub() {
            // attachInterface is what lets queryLocalInterface in asInterface find this object.
            attachInterface(this, DESCRIPTOR);
        }

        public static DisplayObserver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof DisplayObserver) {
                return (DisplayObserver) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // 1598968902 is IBinder.INTERFACE_TRANSACTION, the descriptor query. It carries no
                // token, so it is answered before any check.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    int state = getState();
                    // The status goes first because the Proxy calls readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // Code 2 arrives one-way, so nothing is written to reply.
                    onChange(data.readInt());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static final class Proxy implements DisplayObserver {
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0: the calling thread blocks until the observer answers.
                    remote.transact(1, data, reply, 0);
                    // Rethrows an exception that the observer's side reported in the reply.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onChange(int what) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(what);
                    // One-way: this returns once the call is queued, and the observer's failures
                    // do not come back.
                    remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
