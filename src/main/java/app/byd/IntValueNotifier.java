/*
 * Delivers one int value to a DiplusDataListener through a setter picked by an integer kind; both
 * the value and the kind are fixed when the object is built. accept casts its argument to
 * DiplusDataListener, so any other object raises ClassCastException, and a RemoteException from
 * the setter passes straight out. Kinds 0 to 28 each map to one setter, and 29 and every other
 * value, negatives included, fall to setInt38. Kind numbers do not follow the setter suffixes:
 * kind 0 calls setInt39 and kind 28 calls setInt29, so a caller must use the exact kind for the
 * setter it needs.
 */
package app.byd;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusBYDDataListener;
import com.elreto.diplus.safe.DiplusDataListener;

/* Passes an int value to the listener method selected by kind. */
public final class IntValueNotifier implements DiplusBYDDataListener.RemoteConsumer {
    /**
     * Case selector read once per accept call. There is no range check, so out-of-range kinds
     * reach the default setter instead of failing.
     */
    public final int kind;
    /**
     * Passed to the selected setter as is.
     */
    public final int value;

    @Override // com.elreto.diplus.safe.DiplusBYDDataListener.RemoteConsumer
    public final void accept(Object obj) throws RemoteException {
        // Both fields are copied into locals once, then used by the single branch that runs.
        int i = this.kind;
        int i2 = this.value;
        switch (i) {
            case 0:
                DiplusDataListener diplusDataListener = (DiplusDataListener) obj;
                diplusDataListener.setInt39(i2);
                return;
            case 1:
                DiplusDataListener diplusDataListener2 = (DiplusDataListener) obj;
                diplusDataListener2.setInt68(i2);
                return;
            case 2:
                DiplusDataListener diplusDataListener3 = (DiplusDataListener) obj;
                diplusDataListener3.setInt80(i2);
                return;
            case 3:
                DiplusDataListener diplusDataListener4 = (DiplusDataListener) obj;
                diplusDataListener4.setInt86(i2);
                return;
            case 4:
                DiplusDataListener diplusDataListener5 = (DiplusDataListener) obj;
                diplusDataListener5.setInt57(i2);
                return;
            case 5:
                DiplusDataListener diplusDataListener6 = (DiplusDataListener) obj;
                diplusDataListener6.setInt79(i2);
                return;
            case 6:
                DiplusDataListener diplusDataListener7 = (DiplusDataListener) obj;
                diplusDataListener7.setInt75(i2);
                return;
            case 7:
                DiplusDataListener diplusDataListener8 = (DiplusDataListener) obj;
                diplusDataListener8.setInt51(i2);
                return;
            case 8:
                DiplusDataListener diplusDataListener9 = (DiplusDataListener) obj;
                diplusDataListener9.setInt72(i2);
                return;
            case 9:
                DiplusDataListener diplusDataListener10 = (DiplusDataListener) obj;
                diplusDataListener10.setInt47(i2);
                return;
            case 10:
                DiplusDataListener diplusDataListener11 = (DiplusDataListener) obj;
                diplusDataListener11.setInt73(i2);
                return;
            case 11:
                DiplusDataListener diplusDataListener12 = (DiplusDataListener) obj;
                diplusDataListener12.setInt59(i2);
                return;
            case 12:
                DiplusDataListener diplusDataListener13 = (DiplusDataListener) obj;
                diplusDataListener13.setInt74(i2);
                return;
            case 13:
                DiplusDataListener diplusDataListener14 = (DiplusDataListener) obj;
                diplusDataListener14.setInt85(i2);
                return;
            case 14:
                DiplusDataListener diplusDataListener15 = (DiplusDataListener) obj;
                diplusDataListener15.setInt67(i2);
                return;
            case 15:
                DiplusDataListener diplusDataListener16 = (DiplusDataListener) obj;
                diplusDataListener16.setInt53(i2);
                return;
            case 16:
                DiplusDataListener diplusDataListener17 = (DiplusDataListener) obj;
                diplusDataListener17.setInt33(i2);
                return;
            case 17:
                DiplusDataListener diplusDataListener18 = (DiplusDataListener) obj;
                diplusDataListener18.setInt45(i2);
                return;
            case 18:
                DiplusDataListener diplusDataListener19 = (DiplusDataListener) obj;
                diplusDataListener19.setInt46(i2);
                return;
            case 19:
                DiplusDataListener diplusDataListener20 = (DiplusDataListener) obj;
                diplusDataListener20.setInt35(i2);
                return;
            case 20:
                DiplusDataListener diplusDataListener21 = (DiplusDataListener) obj;
                diplusDataListener21.setInt54(i2);
                return;
            case 21:
                DiplusDataListener diplusDataListener22 = (DiplusDataListener) obj;
                diplusDataListener22.setInt56(i2);
                return;
            case 22:
                DiplusDataListener diplusDataListener23 = (DiplusDataListener) obj;
                diplusDataListener23.setInt40(i2);
                return;
            case 23:
                DiplusDataListener diplusDataListener24 = (DiplusDataListener) obj;
                diplusDataListener24.setInt83(i2);
                return;
            case 24:
                DiplusDataListener diplusDataListener25 = (DiplusDataListener) obj;
                diplusDataListener25.setInt58(i2);
                return;
            case 25:
                DiplusDataListener diplusDataListener26 = (DiplusDataListener) obj;
                diplusDataListener26.setInt60(i2);
                return;
            case 26:
                DiplusDataListener diplusDataListener27 = (DiplusDataListener) obj;
                diplusDataListener27.setInt52(i2);
                return;
            case 27:
                DiplusDataListener diplusDataListener28 = (DiplusDataListener) obj;
                diplusDataListener28.setInt50(i2);
                return;
            case 28:
                DiplusDataListener diplusDataListener29 = (DiplusDataListener) obj;
                diplusDataListener29.setInt29(i2);
                return;
            // Catch-all for kind 29 and any unlisted value.
            default:
                DiplusDataListener diplusDataListener30 = (DiplusDataListener) obj;
                diplusDataListener30.setInt38(i2);
                return;
        }
    }

    /**
     * Takes the value first and the kind second. Both are int, so swapping them still compiles but
     * silently picks a different setter.
     */
    public IntValueNotifier(int i, int i2) {
        this.kind = i2;
        this.value = i;
    }
}
