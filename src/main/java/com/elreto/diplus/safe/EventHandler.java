/*
 * Defines a binder callback interface with its receiving stub and its sending Proxy. The sender's
 * Proxy turns onStart, onData, onComplete and onError into one-way transactions with codes 1 to 4.
 * The receiver's BaseEventHandler subclass decodes them in onTransact and calls the matching
 * method. The layout is the same as ControlListener's, but the descriptor differs, so
 * enforceInterface rejects a parcel meant for the other interface.
 */
package com.elreto.diplus.safe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Receives a cell balance read: the cell count, windows of values, the end, or an error. Calls are one-way: the caller does not wait for the receiver. */
public interface EventHandler extends IInterface {
    /**
     * This interface token is written before every call's arguments and checked on receipt, so
     * both sides must use the same string.
     */
    String DESCRIPTOR = "com.elreto.diplus.safe.EventHandler";

    void onStart(int count) throws RemoteException;

    /**
     * The array read on the receiving side can be null when the sender passed null.
     */
    void onData(int offset, int count, int[] data) throws RemoteException;

    void onComplete() throws RemoteException;

    void onError(String message) throws RemoteException;

    /** The receiving side: a local object, or the binder that carries the calls to one. */
    abstract class BaseEventHandler extends Binder implements EventHandler {
        public BaseEventHandler() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself for an in-process binder, which skips parceling; a remote
         * binder is wrapped in a Proxy. A null binder gives null.
         */
        public static EventHandler asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof EventHandler) return (EventHandler) local;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case checks the token and then reads the arguments in the order the Proxy wrote
            // them. Other codes, apart from the interface query, go to Binder's default handling.
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    onStart(data.readInt());
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are evaluated left to right, so offset is read before count and
                    // then the int array, matching Proxy.onData.
                    onData(data.readInt(), data.readInt(), data.createIntArray());
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    onComplete();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    onError(data.readString());
                    return true;
                // Answers the descriptor query without a token check, so a client can identify the
                // interface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements EventHandler {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStart(int count) throws RemoteException {
                Parcel _d = Parcel.obtain();
                try {
                    // The token must come first because the receiver reads it before any argument.
                    _d.writeInterfaceToken(DESCRIPTOR);
                    _d.writeInt(count);
                    // FLAG_ONEWAY returns without waiting for the receiver, so no reply parcel is
                    // passed.
                    remote.transact(1, _d, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _d.recycle();
                }
            }

            @Override
            public void onData(int offset, int count, int[] data) throws RemoteException {
                Parcel _d = Parcel.obtain();
                try {
                    _d.writeInterfaceToken(DESCRIPTOR);
                    _d.writeInt(offset);
                    _d.writeInt(count);
                    // writeIntArray also records the length, with a marker for null, which
                    // createIntArray uses to rebuild the array.
                    _d.writeIntArray(data);
                    remote.transact(2, _d, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _d.recycle();
                }
            }

            @Override
            public void onComplete() throws RemoteException {
                Parcel _d = Parcel.obtain();
                try {
                    _d.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(3, _d, null, IBinder.FLAG_ONEWAY);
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
                    remote.transact(4, _d, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _d.recycle();
                }
            }
        }
    }
}
