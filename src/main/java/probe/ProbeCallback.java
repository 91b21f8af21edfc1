package probe;

import java.util.function.Consumer;

import app.byd.DiagnosticSession;
import com.elreto.diplus.service.P2000Service;

/**
 * Takes what a vehicle probe's diagnostic session delivers, on the service's task queue and only
 * for the probe with this token. Kind 1: the first result ends the probe and goes to its caller.
 */
public final class ProbeCallback implements Consumer<DiagnosticSession.DiagnosticResult> {
    public final P2000Service service;
    public final long token;
    public final int kind;

    public ProbeCallback(P2000Service service, long token, int kind) {
        this.service = service;
        this.token = token;
        this.kind = kind;
    }

    @Override
    public final void accept(DiagnosticSession.DiagnosticResult result) {
        service.taskQueue.post(() -> {
            // A newer probe or a finished one makes this session's results stale.
            if (kind == 1 && service.probeToken == token && service.probeSession != null) {
                service.finishProbe(result);
            }
        });
    }
}
