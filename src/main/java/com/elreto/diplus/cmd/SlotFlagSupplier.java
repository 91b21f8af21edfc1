/*
 * Supplier returning the present flag of the owner's source value at a fixed slot.
 */
package com.elreto.diplus.cmd;

import java.util.function.BooleanSupplier;

public final class SlotFlagSupplier implements BooleanSupplier {
    public final ConditionContext owner;
    public final int slot;
    public final int kind;

    @Override
    public final boolean getAsBoolean() {
        // Each kind, whether 0, 1 or any other, reads the same present flag, so kind does not
        // change the result.
        switch (kind) {
            case 0:
                return owner.source.valueAt(slot).present;
            case 1:
                return owner.source.valueAt(slot).present;
            default:
                return owner.source.valueAt(slot).present;
        }
    }

    public SlotFlagSupplier(ConditionContext owner, int slot, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.slot = slot;
    }

}
