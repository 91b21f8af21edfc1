/*
 * Wraps one of two deferred actions as an object that SafeRunner or PersistentTelemetryHost can
 * run later. The constructor used sets kind, and run() uses kind to decide how to cast target.
 * Kind 0 passes position and flag to the data service's power-state setter. Kind 1 acts on a
 * telemetry host, doing its segment work only when flag is true.
 */
package app.display;

import android.os.RemoteException;

import com.google.gson.Gson;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.host.persistent.PersistentHostTask;
import com.elreto.diplus.host.persistent.PersistentTelemetryHost;

public final class ArchiveTask implements SafeRunner.VoidTask, PersistentTelemetryHost.IoAction {
    /**
     * 0 when built from a DiplusDataService and 1 when built from a PersistentTelemetryHost; run()
     * casts target according to this, and any value other than 0 takes the host branch.
     */
    public final int kind;
    public final Object target;
    public final long position;
    public final boolean flag;

    public ArchiveTask(DiplusDataService target, long position, boolean flag) {
        this.kind = 0;
        this.target = target;
        this.position = position;
        this.flag = flag;
    }

    /**
     * The argument order differs from the other constructor, with flag before position, so
     * swapping constructors means reordering the arguments.
     */
    public ArchiveTask(PersistentTelemetryHost host, boolean flag, long position) {
        this.kind = 1;
        this.target = host;
        this.flag = flag;
        this.position = position;
    }

    @Override
    public final void run() throws RemoteException {
        int kind = this.kind;
        boolean flag = this.flag;
        long position = this.position;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((DiplusDataService) target).setPowerState(position, flag);
                break;
            default:
                PersistentTelemetryHost host = (PersistentTelemetryHost) target;
                if (!flag) {
                    Gson gson = PersistentTelemetryHost.GSON;
                    host.getClass();
                } else {
                    // Opens the segment store (session start at position) first, then archives,
                    // then restores from the buffer; the archive step's failure is logged under
                    // the given message.
                    host.segmentRecorder.open(position);
                    PersistentTelemetryHost.runSafely(new PersistentHostTask(host, 5), "\u5f52\u6863\u7184\u706b\u8bb0\u5f55\u5931\u8d25");
                    host.restoreFromBuffer();
                }
                break;
        }
    }
}
