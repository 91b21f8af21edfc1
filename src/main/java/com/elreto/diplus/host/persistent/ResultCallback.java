package com.elreto.diplus.host.persistent;

/**
 * The holder of a routed request's task that the route's result is delivered to (the result
 * consumer ends the task: app.audio.CallbackDispatcher kind 9).
 */
public final class ResultCallback {
    public final RouteSession.RouteTask task;

    public ResultCallback(RouteSession.RouteTask task) {
        this.task = task;
    }
}
