/*
 * Combines up to three checks into one filter: the guard item must be enabled, the optional item
 * must be absent or enabled, and only then is the tail filter run.
 */
package com.elreto.diplus.cmd;

public final class ChainedCondition implements ConditionContext.Filter {
    public final ConditionContext.Item guard;
    public final ConditionContext.Item optional;
    public final ConditionContext.Filter tail;

    @Override
    public final boolean test() {
        if (this.guard.isEnabled()) {
            ConditionContext.Item op2 = this.optional;
            // A null optional item counts as passing; tail.test() is never called once an earlier
            // check has failed.
            if ((op2 == null || op2.isEnabled()) && this.tail.test()) {
                return true;
            }
        }

        return false;
    }

    public ChainedCondition(ConditionContext.Item guard, ConditionContext.Item op2, ConditionContext.Filter tail) {
        this.guard = guard;
        this.optional = op2;
        this.tail = tail;
    }
}
