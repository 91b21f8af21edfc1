/*
 * Filter comparing the owner's value at an index with a value taken from another item, either as a
 * number or as the hash code of the item's text. Both constructors store the same four fields and
 * differ only in argument order, so the constructor a caller picks does not change behaviour.
 */
package com.elreto.diplus.cmd;

public final class NumericComparison implements ConditionContext.Filter {
    public final int op;
    public final ConditionContext owner;
    public final int index;
    public final ConditionContext.Item rhs;

    @Override
    public final boolean test() {
        // op 0 to 5 map to >, >=, <, <=, == and != against the item's double source, which is read
        // without checking isEnabled().
        switch (op) {
            case 0:
                return owner.getValue(index) > (rhs.asDoubleSource().getDoubleValue());
            case 1:
                return owner.getValue(index) >= (rhs.asDoubleSource().getDoubleValue());
            case 2:
                return owner.getValue(index) < (rhs.asDoubleSource().getDoubleValue());
            case 3:
                return owner.getValue(index) <= (rhs.asDoubleSource().getDoubleValue());
            case 4:
                return owner.getValue(index) == (rhs.asDoubleSource().getDoubleValue());
            case 5:
                return owner.getValue(index) != (rhs.asDoubleSource().getDoubleValue());
            // For the hash ops a disabled item makes the result false, so op 6 and the default
            // (any op other than 0 to 6) are not each other's negation: with a disabled item both
            // return false.
            case 6: {
                // Compares against the hash code of the item's text (0 for null)
                if (rhs.isEnabled()) {
                    String text = rhs.stringSource.getString();
                    int hash = text == null ? 0 : text.hashCode();
                    if (owner.getValue(index) == hash) {
                        return true;
                    }
                }
                return false;
            }
            default: {
                if (rhs.isEnabled()) {
                    String text = rhs.stringSource.getString();
                    int hash = text == null ? 0 : text.hashCode();
                    if (owner.getValue(index) != hash) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    public NumericComparison(ConditionContext owner, int index, ConditionContext.Item rhs, int op) {
        this.op = op;
        this.owner = owner;
        this.index = index;
        this.rhs = rhs;
    }

    public NumericComparison(ConditionContext owner, ConditionContext.Item rhs, int index, int op) {
        this.op = op;
        this.owner = owner;
        this.rhs = rhs;
        this.index = index;
    }
}
