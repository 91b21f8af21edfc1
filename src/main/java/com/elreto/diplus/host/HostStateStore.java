package com.elreto.diplus.host;

import android.os.Handler;

import com.elreto.diplus.logic.LogicHostStatus;

/**
 * The main service's side of the signed logic host: the dispatcher to its business service plus
 * the last status it reported. handler is the dispatcher's own thread.
 */
public final class HostStateStore extends HostDispatcher {
    public final Handler handler;
    public volatile LogicHostStatus status;

    public HostStateStore() {
        super("HostStateStore");
        handler = threadHandler;
    }

    @Override
    public final synchronized void disconnect() {
        super.disconnect();
        status = LogicHostCoordinator.errorStatus("\u7b7e\u540d\u4e1a\u52a1\u670d\u52a1\u5df2\u9000\u51fa");
    }
}
