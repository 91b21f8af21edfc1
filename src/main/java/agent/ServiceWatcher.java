package agent;

import com.elreto.diplus.service.MainService;

/**
 * The main service's watcher over its own service. MainService only builds it (one per service,
 * in its constructor); nothing in this build asks it anything yet.
 */
public final class ServiceWatcher {
    public final MainService service;

    public ServiceWatcher(MainService service) {
        this.service = service;
    }
}
