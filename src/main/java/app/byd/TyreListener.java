/*
 * Forwards each tyre pressure callback, keyed by tyre number, to setIndexedLevel with no filtering
 * or deduplication.
 */
package app.byd;

import android.hardware.bydauto.tyre.AbsBYDAutoTyreListener;

import com.elreto.diplus.safe.DiplusBYDDataLT;

public final class TyreListener extends AbsBYDAutoTyreListener {
    public final DiplusBYDDataLT dataLt;

    public TyreListener(DiplusBYDDataLT lt) {
        dataLt = lt;
    }

    @Override
    public final void onTyrePressureValueChanged(int tyre, int pressure) {
        dataLt.setIndexedLevel(tyre, pressure);
    }
}
