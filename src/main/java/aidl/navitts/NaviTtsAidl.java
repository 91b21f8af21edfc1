/*
 * A hand-written Binder interface with a single call that passes one text string across processes.
 * Proxy2 wraps a remote IBinder and packs the text into a Parcel; Stub unpacks it on the serving
 * side and calls its own setThirdTts. Both sides must agree on DESCRIPTOR and on the transaction
 * code, or enforceInterface fails or the call goes to the wrong handler.
 */
package aidl.navitts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The car voice service's navigation TTS interface ("com.byd.autovoice.NAVI_TTS"), which TTSService
 * binds to hand over third-party TTS text. Only its first call, setThirdTts, is used.
 */
public interface NaviTtsAidl extends IInterface {
    String DESCRIPTOR = "com.byd.autovoice.service.navitts.NaviTTSAIDL";

    void setThirdTts(String text) throws RemoteException;

    abstract class Stub extends Binder implements NaviTtsAidl {
        /**
         * The first user transaction code; Stub and Proxy2 both use it, so the remote side must
         * number setThirdTts the same way.
         */
        static final int TRANSACTION_setThirdTts = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object as the local implementation, so queryLocalInterface with
            // DESCRIPTOR returns it instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks which interface this binder serves; the reply is the
            // descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_setThirdTts) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checks the interface token that Proxy2 writes first, so a parcel meant for another
            // interface is refused before the text is read.
            data.enforceInterface(DESCRIPTOR);
            setThirdTts(data.readString());
            // Marks success, so the proxy's readException returns normally.
            reply.writeNoException();
            return true;
        }

        public static final class Proxy2 implements NaviTtsAidl {
            public final IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setThirdTts(String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    remote.transact(TRANSACTION_setThirdTts, data, reply, 0);
                    // Rethrows on the caller's side any exception the service wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
