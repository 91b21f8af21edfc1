/*
 * Routes host event codes either straight to the host's dispatcher (mode 0) or, in any other mode,
 * through a refresh, the state tracker, an automation rule and the event relay, in that order.
 */
package com.elreto.diplus.host.persistent;

import automation.AutomationRule;

import java.util.function.IntConsumer;

public final class HostEventConsumer implements IntConsumer {
    public final int mode;
    public final PersistentLogicHost host;

    @Override
    public final void accept(int event) {
        switch (mode) {
            case 0:
                host.dispatchEvent(event);
                return;
            default:
                {
                    PersistentLogicHost host = this.host;
                    if (event == 1005) {
                        host.refresh();
                    }
                    host.stateTracker.onEvent(event);
                    AutomationRule rule = host.automationRule;
                    // The rule runs only on event 1001 while enabled. Vehicle state -1 does
                    // nothing. State 1 triggers the actions when the mode is not 1 and the
                    // conditions hold. Any other state opens or closes according to shouldOpen.
                    if (rule.enabled && event == 1001) {
                        int state = rule.vehicle.getState();
                        if (state != -1) {
                            if (state == 1) {
                                if (rule.vehicle.getMode() != 1 && rule.conditions.isSatisfied()) {
                                    rule.actions.trigger();
                                }
                            } else {
                                boolean open = rule.vehicle.shouldOpen();
                                AutomationRule.Actions actions = rule.actions;
                                if (open) {
                                    actions.open();
                                } else {
                                    actions.close();
                                }
                            }
                        }
                    }
                    // The relay receives every event, after the rule has run.
                    host.eventRelay.onEvent(event);
                    return;
                }
        }
    }

    public HostEventConsumer(PersistentLogicHost host, int mode) {
        this.mode = mode;
        this.host = host;
    }
}
