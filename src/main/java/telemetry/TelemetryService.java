package telemetry;

import com.elreto.diplus.host.persistent.TelemetrySource;

/** The host's telemetry service over its source. */
public final class TelemetryService {
    public final TelemetrySource source;

    public TelemetryService(TelemetrySource source) {
        this.source = source;
    }
}
