/*
 * Filter that ignores all state and always answers the boolean it was built with.
 */
package com.elreto.diplus.cmd;

public final class ConstantCondition implements ConditionContext.Filter {
    public final boolean value;

    @Override
    public final boolean test() {
        return value;
    }

    public ConstantCondition(boolean value) {
        this.value = value;
    }
}
