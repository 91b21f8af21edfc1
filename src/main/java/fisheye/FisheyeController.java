package fisheye;

import com.elreto.diplus.host.persistent.RouteSession;

import java.util.function.BooleanSupplier;

import lifecycle.Startable;

/**
 * Opens and closes the fisheye view for the host while started: a window from the data source
 * opens it with that code, an idle source closes it unless the keep-alive setting holds it open.
 */
public final class FisheyeController implements Startable {
    public final RouteSession session;
    public final BooleanSupplier keepAlive;
    public volatile boolean started;
    public int openCode = -1;

    public FisheyeController(RouteSession session, BooleanSupplier keepAlive) {
        this.session = session;
        this.keepAlive = keepAlive;
    }

    @Override
    public final synchronized void start() {
        started = true;
        openCode = -1;
    }

    @Override
    public final synchronized void stop() {
        started = false;
        openCode = -1;
    }

    public final synchronized boolean isOpen() {
        return openCode != -1;
    }

    public final synchronized void open(int code) {
        if (started) {
            openCode = code;
        }
    }

    public final synchronized void close() {
        if (started && !keepAlive.getAsBoolean()) {
            openCode = -1;
        }
    }
}
