package hostlink;

import com.elreto.diplus.host.HostRuntime;

/**
 * A step of MainService's logic host, run on the host's thread: 1 stops launching and binding the
 * host, 2 binds the host again (launching it when it does not answer), 3 stops and forgets it
 * (the service stopped).
 */
public final class HostTask implements Runnable {
    public final HostRuntime host;
    public final int kind;

    public HostTask(HostRuntime host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                host.coordinator.disable();
                return;
            case 2:
                if (host.stopping) {
                    return;
                }
                host.coordinator.disabled = false;
                host.coordinator.tryBind();
                if (!host.coordinator.isConnected()) {
                    // As the coordinator's launch step: a new launch starts with a fresh retry count.
                    if (!host.coordinator.launchWaiting) host.coordinator.retryCount = 0;
                    host.coordinator.tryLaunchViaAdb();
                }
                return;
            default:
                host.coordinator.disable();
                host.store.disconnect();
                host.client = null;
        }
    }
}
