package com.elreto.diplus.host.persistent;

import com.elreto.diplus.service.P2000Service;

/**
 * What the telemetry service reads: the service (its data and settings) and the request
 * dispatcher it sends telemetry requests through.
 */
public final class TelemetrySource {
    public final P2000Service service;
    public final AgentRequestDispatcher dispatcher;

    public TelemetrySource(P2000Service service, AgentRequestDispatcher dispatcher) {
        this.service = service;
        this.dispatcher = dispatcher;
    }
}
