/*
 * Defines the synchronous binder call renewScreenHold. The Proxy writes the token, tag and
 * deadline, blocks for the reply and reads back an exception status and an int flag.
 * KplServiceStub.onTransact reads the two longs in that order, calls the implementation and writes
 * the status and flag. asInterface returns the local stub when the binder lives in this process.
 */
package com.elreto.diplus.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback that an agent (the kpl process) registers with the main service and the data
 * service. Code 1 asks it to keep the parked screen held for the given tag until the deadline and
 * answers whether the hold was renewed.
 */
public interface AgentCallback extends IInterface {
    /**
     * Peers must write and check this exact string as the token, whatever the Java name of the
     * interface.
     */
    String DESCRIPTOR = "com.elreto.kpl.IKplService";

    boolean renewScreenHold(long tag, long deadline) throws RemoteException;

    abstract class KplServiceStub extends Binder implements AgentCallback {

        public KplServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AgentCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AgentCallback) {
                return (AgentCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902 is IBinder.INTERFACE_TRANSACTION, the descriptor query. It carries no
            // token, so it is answered before the token check.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            long tag = data.readLong();
            long deadline = data.readLong();
            boolean renewed = renewScreenHold(tag, deadline);
            // The status must precede the result, because the Proxy calls readException before
            // readInt.
            reply.writeNoException();
            reply.writeInt(renewed ? 1 : 0);
            return true;
        }

        public static final class Proxy implements AgentCallback {
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean renewScreenHold(long tag, long deadline) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(tag);
                    data.writeLong(deadline);
                    // Flags 0 make this a blocking two-way call, so the calling thread waits for
                    // the reply.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    // Any non-zero int reads as renewed.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
