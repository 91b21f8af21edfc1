/*
 * Runnable for a PreviewLoader. Kind 0 only stops the pending preview. Any other kind also marks
 * the loader cancelled, shuts down its executor, unlinks its death handler from the service binder
 * and drops the service.
 */
package app.display;

import android.os.IBinder;
import android.os.IInterface;

public final class ShutdownTask implements Runnable {
    public final int kind;
    public final PreviewLoader owner;

    public ShutdownTask(PreviewLoader owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        PreviewLoader this_ = this.owner;
        switch (kind) {
            case 0:
                this_.stop(true);
                break;
            default:
                this_.cancelled = true;
                this_.stop(true);
                this_.executor.shutdownNow();
                IInterface service = this_.bydService;
                if (service != null) {
                    IBinder binder = service.asBinder();
                    // Unlinking before the reference is cleared keeps the death handler from
                    // firing for a service this loader has already let go.
                    binder.unlinkToDeath(this_.deathHandler, 0);
                }
                this_.bydService = null;
                break;
        }
    }
}
