/*
 * Holds two ints and a callback selector. When applied to a listener object, it forwards the pair
 * to one of six DiplusDataListener callbacks.
 */
package app.byd;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusBYDDataListener;
import com.elreto.diplus.safe.DiplusDataListener;

public final class ConsumerCall implements DiplusBYDDataListener.RemoteConsumer {
    public final int kind; public final int first; public final int second;
    /**
     * The constructor takes (first, second, kind) while the fields declare kind first, so new
     * ConsumerCall(3, 7, 1) later calls onModeChanged(3, 7).
     */
    public ConsumerCall(int first, int second, int kind) { this.kind = kind; this.first = first; this.second = second; }
    @Override public void accept(Object o) throws RemoteException {
        // Kinds 0 to 4 pick named callbacks and any other kind goes to onValueChanged. An object
        // that is not a DiplusDataListener fails the cast with ClassCastException, and a
        // RemoteException from a callback propagates.
        switch (kind) {
            case 0: ((DiplusDataListener) o).onLevelChanged(first, second); break;
            case 1: ((DiplusDataListener) o).onModeChanged(first, second); break;
            case 2: ((DiplusDataListener) o).onStateChanged(first, second); break;
            case 3: ((DiplusDataListener) o).onPositionChanged(first, second); break;
            case 4: ((DiplusDataListener) o).onStatusChanged(first, second); break;
            default: ((DiplusDataListener) o).onValueChanged(first, second); break;
        }
    }
}
