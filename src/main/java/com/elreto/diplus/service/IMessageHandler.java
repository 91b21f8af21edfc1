/*
 * Carries onMessage over a binder. The Proxy writes the token, the code and the text, then sends
 * code 1 one-way. Stub.onTransact checks the token, reads the int before the string and calls
 * onMessage. asInterface returns the local stub inside its own process and a Proxy elsewhere.
 */
package com.elreto.diplus.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder handler through which the main service tells the screens about an event: code 1 (one-way)
 * carries the message code and its text.
 */
public interface IMessageHandler extends IInterface {
    /**
     * This token must match byte for byte on both sides, independent of the Java interface name.
     */
    String DESCRIPTOR = "com.elreto.diplus.service.IMsgHander";

    void onMessage(int code, String message) throws RemoteException;

    abstract class Stub extends Binder implements IMessageHandler {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMessageHandler asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMessageHandler) {
                return (IMessageHandler) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902 is IBinder.INTERFACE_TRANSACTION, the descriptor query; it is answered
            // before the token check.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // The int is read before the string, the order in which the Proxy writes them.
            int messageCode = data.readInt();
            onMessage(messageCode, data.readString());
            // This is a one-way call, so nothing is written to reply.
            return true;
        }

        public static final class Proxy implements IMessageHandler {
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onMessage(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(message);
                    // Returns once the call is queued; the handler's failures do not reach the
                    // caller.
                    remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
