package hostlink;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import app.dispatch.DialogShowListener;

import com.elreto.diplus.host.HostRuntime;
import com.elreto.diplus.host.LogicHostController;
import com.elreto.diplus.host.HostStateStore;
import com.elreto.diplus.host.LogicHostCoordinator;

import java.util.function.Consumer;

/**
 * MainService's hold on the logic host: the runtime (its thread, the coordinator that launches and
 * binds the host, the signed host's state). callback takes each data service the host hands over
 * while active is set (MainService.startAgent sets both, stopAgent clears them). The host's Binder
 * comes from the APS broadcast (com.elreto.diplus.aps.ok, extra "idds"), kept in hostBinder.
 */
public final class HostBinding {
    public final HandlerThread thread;
    public final HostRuntime host;
    public volatile IBinder hostBinder;
    public Consumer callback;
    public boolean active;
    /** Where the host runs from (source dir, storage root, user), set by MainService.startAgent. */
    public hostconfig.HostConfig config;
    /** The fallback that binds the signed logic host service in this app (set by MainService.startAgent). */
    public volatile LogicHostController controller;

    public HostBinding() {
        thread = new HandlerThread("LogicHost");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        HostStateStore store = new HostStateStore();
        // A launch binds the signed host service; its data service, once connected, is the host's Binder.
        LogicHostCoordinator coordinator = new LogicHostCoordinator(handler, () -> {
            LogicHostController fallback = controller;
            if (fallback != null) new DialogShowListener(fallback, fallback.launchConfig, false, 2).run();
        }, () -> hostBinder != null ? hostBinder : store.remote == null ? null : store.remote.asBinder());
        host = new HostRuntime(handler, coordinator, store);
    }

    /** Hands the host's data service to the callback while the binding is active. */
    public final synchronized void deliver(Object service) {
        Consumer target = callback;
        if (active && target != null) {
            target.accept(service);
        }
    }
}
