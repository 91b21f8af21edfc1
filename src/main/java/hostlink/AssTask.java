package hostlink;

import com.elreto.diplus.aps.AssManager;
import com.elreto.diplus.safe.SafeRunner;

/** A step of the AssManager run quietly by MainService: 3 releases it (service stopped), 4 refreshes it (settings changed). */
public final class AssTask implements SafeRunner.VoidTask {
    public final AssManager manager;
    public final int kind;

    public AssTask(AssManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public final void run() throws android.os.RemoteException {
        if (kind == 3) {
            manager.release();
        } else {
            manager.refresh();
        }
    }
}
