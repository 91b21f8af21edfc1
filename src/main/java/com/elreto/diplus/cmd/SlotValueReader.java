/*
 * Reads the owner's source value at a fixed slot on each call and coerces it to a double, an int
 * or a string.
 */
package com.elreto.diplus.cmd;

public final class SlotValueReader implements ConditionContext.IntValueSource, ConditionContext.StringSource, ConditionContext.DoubleValueSource {
    public final ConditionContext owner;
    public final int slot;

    @Override
    public final double getDoubleValue() {
        int ret = 0;
        Object o = owner.source.valueAt(slot).value;

        // Booleans become 1 or 0 and numbers convert directly. Anything else, including null or a
        // string, yields 0.
        if (o instanceof Boolean) {
            ret = ((Boolean) o) ? 1 : 0;
        } else if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }

        return ret;
    }

    @Override
    public final int getIntValue() {
                Object o = owner.source.valueAt(slot).value;
        if (o instanceof Boolean) {
            return ((Boolean) o) ? 1 : 0;
        }
        // intValue() narrows, so a Double of 2.9 gives 2.
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    @Override
    public final String getString() {
        Object o = owner.source.valueAt(slot).value;
        // A null value stays null instead of becoming the text "null", while a Boolean true
        // becomes "true".
        return o == null ? null : String.valueOf(o);
    }

    public SlotValueReader(ConditionContext owner, int slot) {
        this.owner = owner;
        this.slot = slot;
    }
}
