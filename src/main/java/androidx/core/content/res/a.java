package androidx.core.content.res;

import app.byd.DiagnosticSession;

import com.elreto.diplus.safe.CellBalancer;

/**
 * App code (a kind-switch Runnable that an optimizer placed in this library package): each kind is
 * one deferred step run on its owner with the value captured when it was posted.
 */
public final class a implements Runnable {
    public final Object value;
    public final int kind;
    public final Object owner;

    public a(Object value, int kind, Object owner) {
        this.value = value;
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                // The balance request timed out: the same path as a failed send.
                ((CellBalancer) owner).onRequestTimeout((Integer) value);
                return;
            case 6:
                // The diagnostic request timed out: retried, unless a newer request replaced it.
                ((DiagnosticSession) owner).retry((Integer) value);
                return;
            case 12: {
                // A voltage read announced its cell count: the series is sized to it.
                com.elreto.diplus.ui.modern.usage.BatteryCellDialogFragment fragment =
                        ((com.elreto.diplus.ui.modern.usage.VoltageCellCallback) owner).fragment;
                if (fragment.reading && fragment.binding != null) fragment.setVoltageCount((Integer) value);
                return;
            }
            case 13: {
                // The same for a balance-time read.
                com.elreto.diplus.ui.modern.usage.BatteryCellDialogFragment fragment =
                        ((com.elreto.diplus.ui.modern.usage.BalanceCellCallback) owner).fragment;
                if (fragment.balancing && fragment.binding != null) fragment.setBalanceCount((Integer) value);
                return;
            }
            default:
                // Kinds 4, 7, 8 and 9 are posted by screens and services of other parts;
                // their steps are not written here yet.
                throw new UnsupportedOperationException("step " + kind + " of " + owner.getClass().getName());
        }
    }
}
