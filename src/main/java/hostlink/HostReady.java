package hostlink;

import com.elreto.diplus.host.HostRuntime;
import com.elreto.diplus.logic.LogicHostStatus;
import com.elreto.diplus.safe.DiplusDataService;

import java.util.function.Consumer;

/**
 * The coordinator's status listener for MainService: keeps the status on the runtime and, once the
 * host is bound, its data service as the runtime's client, handed to the binding's callback.
 */
public final class HostReady implements Consumer<LogicHostStatus> {
    public final HostBinding binding;

    public HostReady(HostBinding binding) {
        this.binding = binding;
    }

    @Override
    public final void accept(LogicHostStatus status) {
        HostRuntime host = binding.host;
        host.status = status;
        DiplusDataService service = host.coordinator.getService();
        if (service != null && service != host.client) {
            host.client = service;
            binding.deliver(service);
        }
    }
}
