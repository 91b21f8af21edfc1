package com.elreto.diplus.cmd;

/**
 * Reads one signal slot as int, string or double.
 */
public final class SlotValueReader implements ConditionContext.IntValueSource, ConditionContext.StringSource, ConditionContext.DoubleValueSource {
    public final ConditionContext owner;
    public final int slot;

    /**
     * Booleans map to 1.0 or 0.0, numbers to their double value, and anything else, including
     * null, to 0.0.
     */
    @Override
    public final double getDoubleValue() {
        int ret = 0;
        Object o = owner.source.entry(slot).value;

        if (o instanceof Boolean) {
            ret = ((Boolean) o) ? 1 : 0;
        } else if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }

        return ret;
    }

    @Override
    public final int getIntValue() {
                return owner.source.entry(slot).intValue();
    }

    @Override
    public final String getString() {
        return owner.source.entry(slot).stringValue();
    }

    public SlotValueReader(ConditionContext owner, int slot) {
        this.owner = owner;
        this.slot = slot;
    }
}
