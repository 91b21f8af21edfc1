package com.elreto.diplus.activity;

import java.util.function.Consumer;

/**
 * Hands a message from the host service to one activity listener: kind 0 passes the status text
 * it holds, kind 1 the expiry message of the activity behind the service callback it holds.
 */
public final class ListenerNotifier implements Consumer<NaviActivity.ActivityListener> {
    public final Object value;
    public final int kind;

    public ListenerNotifier(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void accept(NaviActivity.ActivityListener listener) {
        if (kind == 0) {
            listener.onMessage((String) value);
        } else {
            listener.onMessage(((NaviActivity.ServiceCallback) value).getActivity().expiredMessage);
        }
    }
}
