/*
 * Delivers an int and a boolean together to one of three DiplusDataListener setters picked by
 * kind. The argument given to accept is cast to DiplusDataListener, and a RemoteException from the
 * setter propagates.
 */
package app.byd;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusBYDDataListener;
import com.elreto.diplus.safe.DiplusDataListener;

/* Passes an int and a boolean to the listener method selected by kind. */
public final class IntBoolValueNotifier implements DiplusBYDDataListener.RemoteConsumer {
    public final int kind;
    public final boolean boolValue;
    public final int intValue;

    /**
     * General constructor, taking the boolean, then the int value, then the kind. The two
     * constructors order their arguments differently.
     */
    public IntBoolValueNotifier(boolean z, int i, int i2) {
        this.kind = i2;
        this.boolValue = z;
        this.intValue = i;
    }

    @Override // com.elreto.diplus.safe.DiplusBYDDataListener.RemoteConsumer
    public final void accept(Object obj) throws RemoteException {
        // Kind 0 calls setIntFlag65 and kind 1 calls setIntFlag2. Every other value calls
        // setIntFlag3.
        switch (this.kind) {
            case 0:
                DiplusDataListener diplusDataListener = (DiplusDataListener) obj;
                diplusDataListener.setIntFlag65(this.intValue, this.boolValue);
                return;
            case 1:
                DiplusDataListener diplusDataListener2 = (DiplusDataListener) obj;
                diplusDataListener2.setIntFlag2(this.intValue, this.boolValue);
                return;
            default:
                DiplusDataListener diplusDataListener3 = (DiplusDataListener) obj;
                diplusDataListener3.setIntFlag3(this.intValue, this.boolValue);
                return;
        }
    }

    /**
     * Shorthand constructor that always sets kind 0, so objects built here only ever reach
     * setIntFlag65.
     */
    public IntBoolValueNotifier(int i, boolean z) {
        this.kind = 0;
        this.intValue = i;
        this.boolValue = z;
    }
}
