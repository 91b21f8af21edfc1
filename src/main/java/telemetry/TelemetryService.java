package telemetry;

import com.elreto.diplus.host.persistent.TelemetrySource;

import routing.RouteTable;

/** The host's telemetry service over its source. */
public final class TelemetryService {
    public final TelemetrySource source;
    public volatile RouteTable.Resolver resolver;

    public TelemetryService(TelemetrySource source) {
        this.source = source;
    }
}
