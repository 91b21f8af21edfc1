package com.elreto.diplus.cmd;

import java.util.function.BooleanSupplier;

/**
 * True when the selected value is finite and between 0 and 100 inclusive; index 0 checks
 * elecPercentage, any other index pressure (the items 仪表电量 and 小数电量).
 */
public final class PercentRangeCheck implements BooleanSupplier {
    public final int index;
    public final ConditionContext owner;

    @Override
    public final boolean getAsBoolean() {
        switch (index) {
            case 0:
                double v0 = owner.vehicleAccess.dataListener.elecPercentage;
                // NaN and infinities fail here, since every comparison with NaN is false.
                if (!Double.isFinite(v0) || !(v0 >= 0.0D) || !(v0 <= 100.0D)) {
                    return false;
                }

                return true;
            default:
                double v1 = owner.vehicleAccess.dataListener.pressure;
                if (!Double.isFinite(v1) || !(v1 >= 0.0D) || !(v1 <= 100.0D)) {
                    return false;
                }

                return true;
        }
    }

    public PercentRangeCheck(ConditionContext owner, int index) {
        this.index = index;
        this.owner = owner;
    }
}
