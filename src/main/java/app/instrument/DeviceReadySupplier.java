package app.instrument;

import com.elreto.diplus.display.instrument.ProjectionSession;

import java.util.function.BooleanSupplier;

/**
 * Cancellation flag of a projection session, read by the network preparation (kind 0) and by the
 * connector (kind 1): both give up once the session is closed.
 */
public final class DeviceReadySupplier implements BooleanSupplier {
    public final ProjectionSession session;
    public final int kind;

    public DeviceReadySupplier(ProjectionSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        return session.closed;
    }
}
