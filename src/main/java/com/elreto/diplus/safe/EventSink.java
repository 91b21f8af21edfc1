/*
 * Carries the diagnostic-read callbacks across a binder. The sender calls a Proxy, which packs
 * each call into a Parcel under a fixed code (1 start, 2 values, 3 error) and sends it one-way. On
 * the receiving side, BaseEventSink.onTransact checks the interface token, unpacks the fields in
 * the same order and calls the matching abstract method. asInterface chooses between the two, so a
 * caller in the same process gets the receiver object itself and no Parcel is built.
 */
package com.elreto.diplus.safe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Receives a diagnostic data read: its start, each result (values, the index from which values are unavailable, the time, whether it is a snapshot), or an error. Calls are one-way: the caller does not wait for the receiver. */
public interface EventSink extends IInterface {
    /**
     * Every Proxy call writes this token and enforceInterface checks it, so both sides must use
     * the identical string or the call is rejected.
     */
    String DESCRIPTOR = "com.elreto.diplus.safe.EventSink";

    void onStart() throws RemoteException;

    void onValues(int[] values, int unavailableFrom, long updateTime, boolean snapshot) throws RemoteException;

    void onError(String message) throws RemoteException;

    /** The receiving side: a local object, or the binder that carries the calls to one. */
    abstract class BaseEventSink extends Binder implements EventSink {
        public BaseEventSink() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface return it directly inside its own process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the receiver itself when the binder lives in this
         * process, and otherwise a new Proxy that forwards over IPC.
         */
        public static EventSink asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof EventSink) return (EventSink) local;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // These codes must stay in step with the Proxy: 1 is onStart, 2 is onValues and 3 is
            // onError, and any other code goes to Binder's own handling.
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    onStart();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the fields are read in the order
                    // the Proxy wrote them: array, unavailable index, time, then snapshot flag;
                    // any non-zero flag reads as true.
                    onValues(data.createIntArray(), data.readInt(), data.readLong(), data.readInt() != 0);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    onError(data.readString());
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sends each call to the remote binder, and asBinder hands back that binder rather than
         * this wrapper.
         */
        static final class Proxy implements EventSink {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStart() throws RemoteException {
                // Parcels come from a shared pool, and the finally block returns this one even
                // when transact throws.
                Parcel _d = Parcel.obtain();
                try {
                    _d.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(1, _d, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _d.recycle();
                }
            }

            @Override
            public void onValues(int[] values, int unavailableFrom, long updateTime, boolean snapshot) throws RemoteException {
                Parcel _d = Parcel.obtain();
                try {
                    _d.writeInterfaceToken(DESCRIPTOR);
                    // A null array is written with a length marker and comes back as null from
                    // createIntArray.
                    _d.writeIntArray(values);
                    _d.writeInt(unavailableFrom);
                    _d.writeLong(updateTime);
                    _d.writeInt(snapshot ? 1 : 0);
                    // No reply Parcel is passed: with FLAG_ONEWAY the call returns once it is
                    // queued, and a failure inside the receiver does not reach this caller.
                    remote.transact(2, _d, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _d.recycle();
                }
            }

            @Override
            public void onError(String message) throws RemoteException {
                Parcel _d = Parcel.obtain();
                try {
                    _d.writeInterfaceToken(DESCRIPTOR);
                    _d.writeString(message);
                    remote.transact(3, _d, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _d.recycle();
                }
            }
        }
    }
}
