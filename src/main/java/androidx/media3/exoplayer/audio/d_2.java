package androidx.media3.exoplayer.audio;

import com.elreto.diplus.ui.modern.usage.BatteryDiagnosticPanel;
import com.elreto.diplus.ui.modern.usage.DiagnosticDataCallback;

/**
 * App code (a kind-switch task that an optimizer placed in this library package), the kind picking
 * the step and the types of its arguments. 7: the battery diagnostic panel's live values changed
 * (a: the panel, the token of the listener that saw it); 8: a diagnostic read started (a: its
 * callback, the token of its request). Either step is dropped once a newer request has replaced
 * the token. The other kinds belong to the classes that post them.
 */
public final class d_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final int kind;

    public d_2(Object a, Object b, int kind) {
        this.a = a;
        this.b = b;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 7: {
                BatteryDiagnosticPanel panel = (BatteryDiagnosticPanel) a;
                if ((Long) b == panel.requestToken) panel.refreshLiveValues();
                return;
            }
            case 8: {
                BatteryDiagnosticPanel panel = ((DiagnosticDataCallback) a).diagnostic;
                if ((Long) b != panel.requestToken) return;
                panel.readFailed = false;
                panel.refreshStatus();
                return;
            }
            default:
                return;
        }
    }
}
