package tasks;

import com.elreto.diplus.service.P2000Service;

import java.util.function.BooleanSupplier;

/**
 * Whether the service is ready to take agent requests: kind 3 asks whether the main service is
 * connected (the host drains its request queue only then).
 */
public final class ServiceTask implements BooleanSupplier {
    public final P2000Service service;
    public final int kind;

    public ServiceTask(P2000Service service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final boolean getAsBoolean() {
        return service.connection.connected;
    }
}
