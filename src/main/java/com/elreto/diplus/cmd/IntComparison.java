/*
 * Evaluates one condition item against a fixed int threshold on every test() call, reading the
 * item's current value from its intSource or its doubleSource as the op code selects. Nothing is
 * cached, so the result follows the live value, and any op outside 0 to 10 falls to double
 * equality.
 */
package com.elreto.diplus.cmd;

/**
 * Compares one item with an int threshold; ops 0, 1, 4, 6, 8 and 10 use the int source, the other
 * ops and the default the double source (op 1 is the int and op 2 the double inequality).
 */
public final class IntComparison implements ConditionContext.Filter {
    public final int op;
    public final int threshold;
    public final ConditionContext.Item owner;

    @Override
    public final boolean test() {
        switch (op) {
            case 0:
                return owner.intSource.getIntValue() > threshold;
            case 1:
                return owner.intSource.getIntValue() != threshold;

            case 2:
                return owner.doubleSource.getDoubleValue() != threshold;
            case 3:
                // Double ops widen the threshold, so op 3 with threshold 50 is true for 50.5,
                // while the int ops compare whole numbers exactly.
                return owner.doubleSource.getDoubleValue() > threshold;
            case 4:
                return owner.intSource.getIntValue() >= threshold;
            case 5:
                return owner.doubleSource.getDoubleValue() >= threshold;
            case 6:
                return owner.intSource.getIntValue() < threshold;
            case 7:
                return owner.doubleSource.getDoubleValue() < threshold;
            case 8:
                return owner.intSource.getIntValue() <= threshold;
            case 9:
                return owner.doubleSource.getDoubleValue() <= threshold;
            case 10:
                return owner.intSource.getIntValue() == threshold;
            default:
                return owner.doubleSource.getDoubleValue() == threshold;
        }
    }

    /**
     * Arguments arrive as item, threshold, op, so swapping the two int arguments still compiles
     * but builds a different filter.
     */
    public IntComparison(ConditionContext.Item rhs, int threshold, int op) {
        this.op = op;
        this.owner = rhs;
        this.threshold = threshold;
    }
}
