package com.elreto.diplus.cmd;

/**
 * True only when guard is enabled, optional is null or enabled, and tail passes; tail is not
 * evaluated if the items fail.
 */
public final class ChainedCondition implements VehicleStatusRegistry.Filter {
    public final VehicleStatusRegistry.Item guard;
    public final VehicleStatusRegistry.Item optional;
    public final VehicleStatusRegistry.Filter tail;

    @Override
    public final boolean test() {
        if (this.guard.isEnabled()) {
            VehicleStatusRegistry.Item op2 = this.optional;
            if ((op2 == null || op2.isEnabled()) && this.tail.test()) {
                return true;
            }
        }

        return false;
    }

    public ChainedCondition(VehicleStatusRegistry.Item guard, VehicleStatusRegistry.Item op2, VehicleStatusRegistry.Filter tail) {
        this.guard = guard;
        this.optional = op2;
        this.tail = tail;
    }
}
