/*
 * Each call to test reads the item's value again and compares it with a threshold fixed at
 * construction. The op selects both the source and the comparison, so one filter always reads one
 * of the two sources.
 */
package com.elreto.diplus.cmd;

/**
 * Compares one item with a fractional threshold. Type-0 items read their int source with ops 0
 * (>), 4 (>=), 6 (<), 8 (<=), 10 (==) and 1 (!=); other items read the double source with 3, 5,
 * 7, 9, 11 and 2 in the same order.
 */
public final class ChargingListener implements ConditionContext.Filter {
    public final ConditionContext.Item item;
    public final double threshold;
    public final int op;

    public ChargingListener(ConditionContext.Item item, double threshold, int op) {
        this.item = item;
        this.threshold = threshold;
        this.op = op;
    }

    @Override
    public final boolean test() {
        switch (op) {
            case 0:
                // The int is widened to double before the comparison: with threshold 2.5, a value
                // of 3 passes, and == or != can only match whole-number thresholds.
                return item.intSource.getIntValue() > threshold;
            case 1:
                return item.intSource.getIntValue() != threshold;
            case 2:
                return item.doubleSource.getDoubleValue() != threshold;
            case 3:
                return item.doubleSource.getDoubleValue() > threshold;
            case 4:
                return item.intSource.getIntValue() >= threshold;
            case 5:
                return item.doubleSource.getDoubleValue() >= threshold;
            case 6:
                return item.intSource.getIntValue() < threshold;
            case 7:
                return item.doubleSource.getDoubleValue() < threshold;
            case 8:
                return item.intSource.getIntValue() <= threshold;
            case 9:
                return item.doubleSource.getDoubleValue() <= threshold;
            case 10:
                return item.intSource.getIntValue() == threshold;
            // Op 11, and any op not listed above, compares the double value for exact equality.
            default:
                return item.doubleSource.getDoubleValue() == threshold;
        }
    }
}
