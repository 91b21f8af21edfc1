/*
 * Filter comparing the owner's value at a fixed index with a constant threshold, with op choosing
 * the operator on every test() call.
 */
package com.elreto.diplus.cmd;

public final class DoubleComparison implements ConditionContext.Filter {
    public final int op;
    public final double threshold;
    public final ConditionContext owner;
    public final int index;


    @Override
    public final boolean test() {
        // op 0 to 4 map to >, >=, <, <=, ==; any other op, negatives included, means !=. Example:
        // value 3.0, threshold 2.5 and op 1 give true.
        switch (op) {
            case 0:
                return owner.getValue(index) > threshold;
            case 1:
                return owner.getValue(index) >= threshold;
            case 2:
                return owner.getValue(index) < threshold;
            case 3:
                return owner.getValue(index) <= threshold;
            case 4:
                return owner.getValue(index) == threshold;
            default:
                return owner.getValue(index) != threshold;
        }
    }

    public DoubleComparison(ConditionContext owner, int index, double threshold, int op) {
        this.op = op;
        this.owner = owner;
        this.index = index;
        this.threshold = threshold;
    }
}
