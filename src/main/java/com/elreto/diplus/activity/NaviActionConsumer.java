/*
 * Applies one or two notifications to each listener it receives, after casting it to
 * NaviActivity.ActivityListener.
 */
package com.elreto.diplus.activity;

import java.util.function.Consumer;

/**
 * 对 NaviActivity 的监听器依次执行：可选的 onLost 通知，以及可选的消息推送。
 */
public final class NaviActionConsumer implements Consumer {
    private final NaviActivity owner;
    private final boolean clearFirst;
    private final boolean notifyOnly;

    public NaviActionConsumer(NaviActivity owner, boolean clearFirst, boolean notifyOnly) {
        this.owner = owner;
        this.clearFirst = clearFirst;
        this.notifyOnly = notifyOnly;
    }

    @Override
    public final void accept(Object candidate) {
        NaviActivity.ActivityListener l = (NaviActivity.ActivityListener) candidate;
        NaviActivity self = owner;
        // When both flags are set, onLost comes before onMessage. When both are false the listener
        // is left alone. The message is read from the owner at each call.
        if (clearFirst) {
            l.onLost();
        }
        if (notifyOnly) {
            l.onMessage(self.expiredMessage);
        }
    }
}
