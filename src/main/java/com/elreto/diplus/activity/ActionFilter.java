package com.elreto.diplus.activity;

import java.util.function.Consumer;

/**
 * Tells one activity listener what a state refresh changed: a new device id makes the link ready
 * again, a new expiry text is passed on as a message.
 */
public final class ActionFilter implements Consumer<NaviActivity.ActivityListener> {
    public final NaviActivity activity;
    public final boolean idChanged;
    public final boolean messageChanged;

    public ActionFilter(NaviActivity activity, boolean idChanged, boolean messageChanged) {
        this.activity = activity;
        this.idChanged = idChanged;
        this.messageChanged = messageChanged;
    }

    @Override
    public final void accept(NaviActivity.ActivityListener listener) {
        if (idChanged) {
            listener.onReady();
        }
        if (messageChanged) {
            listener.onMessage(activity.expiredMessage);
        }
    }
}
