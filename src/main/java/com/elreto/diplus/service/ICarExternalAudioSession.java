/*
 * Implements the single stop() call over a binder. The SessionProxy writes the token, blocks on
 * code 1 and reads an exception status followed by an int flag. Stub.onTransact checks the token,
 * calls stop() and writes the status and the flag. asInterface returns the local stub inside its
 * own process and a SessionProxy elsewhere.
 */
package com.elreto.diplus.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of one external audio playback, handed to the host through
 * {@link ICarExternalAudioCallback#confirmSession}: code 1 stops it and answers whether it was still
 * playing.
 */
public interface ICarExternalAudioSession extends IInterface {
  String DESCRIPTOR = "com.elreto.diplus.service.ICarExternalAudioSession";

  boolean stop() throws RemoteException;

  abstract class Stub extends Binder implements ICarExternalAudioSession {

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null.
     */
    public static ICarExternalAudioSession asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      if (local instanceof ICarExternalAudioSession) {
        return (ICarExternalAudioSession) local;
      }
      return new SessionProxy(binder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // INTERFACE_TRANSACTION (1598968902), the descriptor query, is answered before the token
      // check because it carries no token.
      if (code == 1598968902) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      if (code != 1) {
        return super.onTransact(code, data, reply, flags);
      }
      data.enforceInterface(DESCRIPTOR);
      boolean result = stop();
      // The status comes before the result, in the order the proxy reads them.
      reply.writeNoException();
      reply.writeInt(result ? 1 : 0);
      return true;
    }

    public static final class SessionProxy implements ICarExternalAudioSession {
      public final IBinder remote;

      public SessionProxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public boolean stop() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 make the call blocking.
          remote.transact(1, data, reply, 0);
          reply.readException();
          // Any non-zero int reads as true.
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
