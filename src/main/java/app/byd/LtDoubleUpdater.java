package app.byd;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusBYDDataLT;
import com.elreto.diplus.safe.DiplusBYDDataListener;
import com.elreto.diplus.safe.DiplusDataListener;

/**
 * Pushes the stored value into setDouble1 and the LT object's percent into setDouble4, in
 * that order, on each listener it is applied to.
 */
public final class LtDoubleUpdater implements DiplusBYDDataListener.RemoteConsumer {

    public final DiplusBYDDataLT lt;
    public final double v;

    @Override
    public final void accept(Object obj) throws RemoteException {
        DiplusDataListener listener = (DiplusDataListener) obj;
        listener.setDouble1(v);
        listener.setDouble4(lt.percent);
    }

    public LtDoubleUpdater(DiplusBYDDataLT lt, double v) {
        this.lt = lt;
        this.v = v;
    }
}
