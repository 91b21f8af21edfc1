/*
 * Defines three blocking binder calls, init, im and getYuv, under codes 1 to 3. The Proxy writes
 * the token and arguments, waits for the reply and reads an exception status before the result.
 * Stub.onTransact checks the token, reads the same fields, calls the implementation and writes the
 * status and the result. On both sides, an optional Bundle or ParcelFileDescriptor travels as a
 * presence int: 0 for null, or 1 followed by the object. asInterface returns the local stub inside
 * its own process and a Proxy elsewhere.
 */
package com.elreto.diplus.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * The plugin loader binder that ThjrService hands out: code 1 loads a signed plugin file, code 2
 * calls a method of one of its classes with a Bundle, code 3 opens the current camera frame.
 */
public interface IThjrLoader extends IInterface {
    /**
     * Each Proxy call writes this token and enforceInterface checks it, so both sides must agree
     * exactly.
     */
    String DESCRIPTOR = "com.elreto.diplus.service.IThjrLoader";

    boolean init(String file) throws RemoteException;

    Bundle im(String className, String method, Bundle arg) throws RemoteException;

    ParcelFileDescriptor getYuv() throws RemoteException;

    abstract class Stub extends Binder implements IThjrLoader {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null.
         */
        public static IThjrLoader asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IThjrLoader) {
                return (IThjrLoader) local;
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
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null file name arrives as null, and the result goes back as 1 or 0.
                    boolean loaded = init(data.readString());
                    reply.writeNoException();
                    reply.writeInt(loaded ? 1 : 0);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    String className = data.readString();
                    String method = data.readString();
                    // The presence int is read first: 0 means no Bundle, and anything else means
                    // one follows, mirroring the Proxy's 0 or 1 marker.
                    Bundle arg = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle result = im(className, method, arg);
                    reply.writeNoException();
                    // Status first, then the optional result, which is the order the Proxy reads
                    // them.
                    writeOptional(reply, result);
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor frame = getYuv();
                    reply.writeNoException();
                    writeOptional(reply, frame);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Null becomes a lone 0, and a value becomes 1 followed by its own data.
         * PARCELABLE_WRITE_RETURN_VALUE marks the write as a return value, which makes a
         * ParcelFileDescriptor close its local copy once written, so the frame returned by getYuv
         * does not stay open here.
         */
        static void writeOptional(Parcel reply, android.os.Parcelable value) {
            if (value == null) {
                reply.writeInt(0);
            } else {
                reply.writeInt(1);
                value.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            }
        }

        public static final class Proxy implements IThjrLoader {
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean init(String file) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(file);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle im(String className, String method, Bundle arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(className);
                    data.writeString(method);
                    if (arg == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        // The Bundle follows its 1 marker with flags 0, because it is an argument
                        // and not a return value.
                        arg.writeToParcel(data, 0);
                    }
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    // A 0 marker means the result was null.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ParcelFileDescriptor getYuv() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    // The returned descriptor belongs to the caller, who must close it.
                    return reply.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
