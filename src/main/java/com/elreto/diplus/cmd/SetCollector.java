package com.elreto.diplus.cmd;

import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Walks a rule store (name to rule) and adds the signal ids the enabled rules read: kind 0 for
 * CTriggerConfItem, 1 for ConditionCmd, 2 for TriggerConfItem, whose own trigger signal counts
 * too.
 */
public final class SetCollector implements BiConsumer {
    public final Set ids;
    public final int kind;

    public SetCollector(Set ids, int kind) {
        this.ids = ids;
        this.kind = kind;
    }

    @Override
    public final void accept(Object name, Object value) {
        ConditionCmd rule = (ConditionCmd) value;
        if (rule == null || !rule.isEnable()) {
            return;
        }
        if (kind == 2 && ((TriggerConfItem) rule).id >= 0) {
            ids.add(((TriggerConfItem) rule).id);
        }
        if (rule.condition != null) {
            ids.addAll(rule.condition.signalIds());
        }
    }
}
