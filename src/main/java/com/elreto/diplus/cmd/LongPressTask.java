/*
 * A filter whose test() reads both items' current int values through intSource on every call, so
 * the result follows live values rather than ones captured at construction.
 */
package com.elreto.diplus.cmd;

/**
 * Compares two int-typed items: op 0 >, 1 >=, 2 <, 3 <=, 4 ==, any other !=.
 */
public final class LongPressTask implements ConditionContext.Filter {
    public final ConditionContext.Item left;
    public final ConditionContext.Item right;
    public final int op;

    public LongPressTask(ConditionContext.Item left, ConditionContext.Item right, int op) {
        this.left = left;
        this.right = right;
        this.op = op;
    }

    @Override
    public final boolean test() {
        int a = left.intSource.getIntValue();
        int b = right.intSource.getIntValue();
        // Any op outside 0..4, negatives included, falls to not-equal: op 7 with a=3 and b=3 gives
        // false.
        switch (op) {
            case 0:
                return a > b;
            case 1:
                return a >= b;
            case 2:
                return a < b;
            case 3:
                return a <= b;
            case 4:
                return a == b;
            default:
                return a != b;
        }
    }
}
