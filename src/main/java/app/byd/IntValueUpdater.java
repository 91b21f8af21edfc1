/*
 * Carries one int and applies it to a remote data listener through one of eleven setters, picked
 * by the type given at construction. Types 0 to 9 each select a distinct setter, and any other
 * type, negative values included, falls through to setInt48. The constructor takes the value first
 * and the type second.
 */
package app.byd;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusBYDDataListener;
import com.elreto.diplus.safe.DiplusDataListener;

public final class IntValueUpdater implements DiplusBYDDataListener.RemoteConsumer {

    public final int type;
    public final int v;

    @Override
    public final void accept(Object obj) throws RemoteException {
        // The argument must be a DiplusDataListener or the cast throws; a RemoteException from the
        // setter is passed to the caller.
        DiplusDataListener listener = (DiplusDataListener) obj;
        if (type == 0) {
            listener.setInt7(v);
        } else if (type == 1) {
            listener.setInt78(v);
        } else if (type == 2) {
            listener.setInt6(v);
        } else if (type == 3) {
            listener.setInt5(v);
        } else if (type == 4) {
            listener.setInt30(v);
        } else if (type == 5) {
            listener.setInt17(v);
        } else if (type == 6) {
            listener.setInt84(v);
        } else if (type == 7) {
            listener.setInt62(v);
        } else if (type == 8) {
            listener.setInt64(v);
        } else if (type == 9) {
            listener.setInt71(v);
        } else {
            listener.setInt48(v);
        }
    }

    public IntValueUpdater(int v, int type) {
        this.type = type;
        this.v = v;
    }
}
