/*
 * Defines a Binder callback with three calls and their wire format. Stub decodes incoming
 * transactions onto the abstract methods, and Proxy2 encodes the same calls onto a remote IBinder.
 * Codes 1, 2 and 3 map to confirmSession, resetAudio and updateAudio. Every parcel starts with the
 * descriptor token, which Stub checks with enforceInterface before it reads any argument. Only
 * confirmSession waits for a reply; the other two are sent one-way, so Stub and Proxy2 must keep
 * the same codes and argument order.
 */
package com.elreto.diplus.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICarExternalAudioCallback extends IInterface {
  boolean confirmSession(ICarExternalAudioSession session) throws RemoteException;
  void resetAudio() throws RemoteException;
  void updateAudio(String source, boolean flagA, boolean flagB) throws RemoteException;

  abstract class Stub extends Binder implements ICarExternalAudioCallback {

    /**
     * attachInterface registers this object under the descriptor, so queryLocalInterface in the
     * same process returns it directly instead of a proxy.
     */
    public Stub() {
      attachInterface(this, "com.elreto.diplus.service.ICarExternalAudioCallback");
    }

    @Override
    public final IBinder asBinder() {
      return this;
    }

    /**
     * Code 1 reads a session binder and replies with an int. Code 2 carries no arguments. Code 3
     * reads two ints as booleans and then a string.
     */
    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      boolean avas = false;
      boolean enabled = false;
      if (code != 1) {
        if (code != 2) {
          if (code != 3) {
            // 1598968902 is the value of IBinder.INTERFACE_TRANSACTION. The reply carries the
            // descriptor so a caller can check which interface this binder implements; any other
            // unknown code falls through to Binder's default handling.
            if (code != 1598968902) {
              return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("com.elreto.diplus.service.ICarExternalAudioCallback");
            return true;
          }
          data.enforceInterface("com.elreto.diplus.service.ICarExternalAudioCallback");
          // Booleans travel as ints, where nonzero means true. The read order flagA, flagB, source
          // must match Proxy2.updateAudio's write order.
          if (data.readInt() != 0) {
            avas = true;
          }
          if (data.readInt() != 0) {
            enabled = true;
          }
          String source = data.readString();
          updateAudio(source, avas, enabled);
          return true;
        }
        data.enforceInterface("com.elreto.diplus.service.ICarExternalAudioCallback");
        resetAudio();
        return true;
      }
      data.enforceInterface("com.elreto.diplus.service.ICarExternalAudioCallback");
      // A null binder gives a null session. A binder from this process whose local interface is a
      // session is used directly; any other binder is wrapped in SessionProxy so calls go across
      // processes.
      ICarExternalAudioSession session = null;
      IBinder b = data.readStrongBinder();
      if (b != null) {
        IInterface localInterface = b.queryLocalInterface("com.elreto.diplus.service.ICarExternalAudioSession");
        if (localInterface == null || !(localInterface instanceof ICarExternalAudioSession)) {
          session = new ICarExternalAudioSession.Stub.SessionProxy(b);
        } else {
          session = (ICarExternalAudioSession) localInterface;
        }
      }
      boolean result = confirmSession(session);
      // The no-exception header is written before the result, so the caller's readException finds
      // the status first and the int after it.
      reply.writeNoException();
      reply.writeInt(result ? 1 : 0);
      return true;
    }
      public static final class Proxy2 implements ICarExternalAudioCallback {
        public final IBinder remote;

        public Proxy2(IBinder remote) {
          this.remote = remote;
        }

        @Override
        public final IBinder asBinder() {
          return this.remote;
        }

        @Override // com.elreto.diplus.service.ICarExternalAudioCallback
        public final boolean confirmSession(ICarExternalAudioSession session) throws RemoteException {
          boolean result = false;
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try {
            _data.writeInterfaceToken("com.elreto.diplus.service.ICarExternalAudioCallback");
            _data.writeStrongBinder(session != null ? session.asBinder() : null);
            if (!this.remote.transact(1, _data, _reply, 0)) {
              int i= flags;
            }
            _reply.readException();
            if (_reply.readInt() != 0) {
              result = true;
            }
            return result;
          } finally {
            _reply.recycle();
            _data.recycle();
          }
        }

        @Override // com.elreto.diplus.service.ICarExternalAudioCallback
        public final void resetAudio() throws RemoteException {
          Parcel _data = Parcel.obtain();
          try {
            _data.writeInterfaceToken("com.elreto.diplus.service.ICarExternalAudioCallback");
            // Flag 1 is FLAG_ONEWAY, so no reply parcel is passed and the call returns without
            // waiting for resetAudio to run on the other side.
            if (!this.remote.transact(2, _data, null, 1)) {
              int i= flags;
            }
          } finally {
            _data.recycle();
          }
        }

        @Override // com.elreto.diplus.service.ICarExternalAudioCallback
        public final void updateAudio(String source, boolean flagA, boolean flagB) throws RemoteException {
          Parcel _data = Parcel.obtain();
          try {
            _data.writeInterfaceToken("com.elreto.diplus.service.ICarExternalAudioCallback");
            // The arguments are written as flagA, flagB, then source, to match Stub's read order
            // for code 3; this call is also one-way.
            int i=  flagA ? 1 : 0;
            _data.writeInt(i);
            int i2= flagB ? 1 : 0;
            _data.writeInt(i2);
            _data.writeString(source);
            if (!this.remote.transact(3, _data, null, 1)) {
              int i3= flags;
            }
          } finally {
            _data.recycle();
          }
        }
      }

      public static final int flags = 0;

    }
}
