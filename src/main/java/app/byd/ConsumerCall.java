package app.byd;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusBYDDataListener;
import com.elreto.diplus.safe.DiplusDataListener;

public final class ConsumerCall implements DiplusBYDDataListener.RemoteConsumer {
    public final int kind; public final int first; public final int second;
    public ConsumerCall(int first, int second, int kind) { this.kind = kind; this.first = first; this.second = second; }
    /**
     * Every kind casts to DiplusDataListener and passes first (the 1-based index) and second (the
     * value) to the indexed setter that the kind picks; kinds 5 and above all go to setIntPair69.
     * A listener of another type fails with ClassCastException.
     */
    @Override public void accept(Object o) throws RemoteException {
        switch (kind) {
            case 0: ((DiplusDataListener) o).setIntPair49(first, second); break;
            case 1: ((DiplusDataListener) o).setIntPair28(first, second); break;
            case 2: ((DiplusDataListener) o).setIntPair61(first, second); break;
            case 3: ((DiplusDataListener) o).setIntPair55(first, second); break;
            case 4: ((DiplusDataListener) o).setIntPair32(first, second); break;
            default: ((DiplusDataListener) o).setIntPair69(first, second); break;
        }
    }
}
