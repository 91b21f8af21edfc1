package com.elreto.diplus.host.persistent;

import com.elreto.diplus.service.P2000Service;

import config.ConfigHolder;
import net.ApiClient;
import worker.BackgroundWorker;

/**
 * The host's session for routed requests (platform links, remote audio and the fisheye
 * automation's actions): it is opened once the host runs (a task scheduled at start) and closed
 * with the host. Requests are refused while it is not open.
 */
public final class RouteSession implements AutoCloseable {
    public final P2000Service service;
    public final PersistentLogicHost host;
    public final AgentRequestDispatcher dispatcher;
    public final ConfigHolder scheduler;
    public final ApiClient apiClient;
    public volatile boolean opened;
    public volatile boolean closed;
    public volatile int flag;
    /** The routed request running now, if any. */
    public volatile RouteTask current;

    public RouteSession(P2000Service service, PersistentLogicHost host, AgentRequestDispatcher dispatcher,
                        ConfigHolder scheduler, ApiClient apiClient) {
        this.service = service;
        this.host = host;
        this.dispatcher = dispatcher;
        this.scheduler = scheduler;
        this.apiClient = apiClient;
    }

    /** Opens the session if the host runs and it was not closed. */
    public final synchronized void open() {
        if (closed || !host.running) {
            return;
        }
        opened = true;
    }

    /** The time-range flag the platform set for this session. */
    public final void applyFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public final synchronized void close() {
        closed = true;
        opened = false;
    }

    /**
     * One routed request: it runs on its own worker until its result comes back; then the worker
     * is stopped, the task is cleaned up and, unless it was cancelled, onFinish runs.
     */
    public final class RouteTask {
        public volatile BackgroundWorker worker;
        public volatile boolean cancelled;
        public Runnable onFinish;

        /** Detaches this task from the session. */
        public final void cleanup() {
            synchronized (RouteSession.this) {
                if (current == this) {
                    current = null;
                }
            }
        }
    }
}
