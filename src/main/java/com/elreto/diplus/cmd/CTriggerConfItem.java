package com.elreto.diplus.cmd;

import java.util.function.BiConsumer;

import concurrency.AppScheduler;
import trigger.CommandResolver;

/**
 * A trigger rule of the second kind: every condition item that reads a signal gets its own
 * notifier, which sends cmd when the whole condition turns true and elseCmd when it turns false.
 * ignoreRepeat drops a report equal to the last one; sideInterval (ms) throttles each side.
 */
public class CTriggerConfItem extends ConditionCmd {
    public boolean ignoreRepeat = true;
    public long interval;
    public long sideInterval;

    public CTriggerConfItem() {
    }

    public CTriggerConfItem(Condition condition, String cmd, String elseCmd) {
        super(condition, cmd, elseCmd);
    }

    /**
     * The notifier for one of the condition's items; it reads the condition through the resolver
     * (the context it is evaluated in) and hands the selected script to listener with the item's
     * signal id.
     */
    public final ThrottledNotifier toTriggerCommand(Condition.Item item, CommandResolver resolver, BiConsumer listener) {
        final Condition cond = condition;
        return new ThrottledNotifier(cmd, elseCmd, ignoreRepeat, interval, sideInterval, (AppScheduler) null, listener) {
            @Override
            public int selectorIndex() {
                if (cond == null) {
                    return -1;
                }
                return cond.test(resolver.context()) ? 1 : 0;
            }
        };
    }
}
