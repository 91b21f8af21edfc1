/*
 * Delivers one double value to a DiplusDataListener through a setter chosen by an integer kind.
 * Both the value and the kind are fixed at construction. accept casts its argument to
 * DiplusDataListener, so any other object raises ClassCastException, and a RemoteException from
 * the setter passes straight out. Kinds 0 to 12 each name one setter, and every other value,
 * negatives included, goes to setDouble27.
 */
package app.byd;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusBYDDataListener;
import com.elreto.diplus.safe.DiplusDataListener;

/* Passes a double value to the listener method selected by kind. */
public final class DoubleValueNotifier implements DiplusBYDDataListener.RemoteConsumer {
    /**
     * Case selector, with no range check. Kind 13 and any unlisted value reach the default branch.
     */
    public final int kind;
    /**
     * Passed unchanged to whichever setter the kind selects.
     */
    public final double value;

    @Override // com.elreto.diplus.safe.DiplusBYDDataListener.RemoteConsumer
    public final void accept(Object obj) throws RemoteException {
        int i = this.kind;
        // Both fields are copied into locals once, then used by the single branch that runs.
        double d = this.value;
        switch (i) {
            case 0:
                DiplusDataListener diplusDataListener = (DiplusDataListener) obj;
                diplusDataListener.setDouble88(d);
                return;
            case 1:
                DiplusDataListener diplusDataListener2 = (DiplusDataListener) obj;
                diplusDataListener2.setDouble87(d);
                return;
            case 2:
                DiplusDataListener diplusDataListener3 = (DiplusDataListener) obj;
                diplusDataListener3.setDouble63(d);
                return;
            case 3:
                DiplusDataListener diplusDataListener4 = (DiplusDataListener) obj;
                diplusDataListener4.setDouble81(d);
                return;
            case 4:
                DiplusDataListener diplusDataListener5 = (DiplusDataListener) obj;
                diplusDataListener5.setDouble16(d);
                return;
            case 5:
                DiplusDataListener diplusDataListener6 = (DiplusDataListener) obj;
                diplusDataListener6.setDouble82(d);
                return;
            case 6:
                DiplusDataListener diplusDataListener7 = (DiplusDataListener) obj;
                diplusDataListener7.setDouble18(d);
                return;
            case 7:
                DiplusDataListener diplusDataListener8 = (DiplusDataListener) obj;
                diplusDataListener8.setDouble77(d);
                return;
            case 8:
                DiplusDataListener diplusDataListener9 = (DiplusDataListener) obj;
                diplusDataListener9.setDouble76(d);
                return;
            case 9:
                DiplusDataListener diplusDataListener10 = (DiplusDataListener) obj;
                diplusDataListener10.setDouble15(d);
                return;
            case 10:
                DiplusDataListener diplusDataListener11 = (DiplusDataListener) obj;
                diplusDataListener11.setDouble42(d);
                return;
            case 11:
                DiplusDataListener diplusDataListener12 = (DiplusDataListener) obj;
                diplusDataListener12.setDouble41(d);
                return;
            case 12:
                DiplusDataListener diplusDataListener13 = (DiplusDataListener) obj;
                diplusDataListener13.setDouble11(d);
                return;
            // Catch-all for kind 13 and every value outside 0..12.
            default:
                DiplusDataListener diplusDataListener14 = (DiplusDataListener) obj;
                diplusDataListener14.setDouble27(d);
                return;
        }
    }

    /**
     * Takes the value first and the kind second, the reverse of the field declarations.
     */
    public DoubleValueNotifier(double d, int i) {
        this.kind = i;
        this.value = d;
    }
}
