/*
 * Filter whose mode decides how its two untyped operands are read. Modes 0 and 1 compare a string
 * source's text with a fixed string for equality or inequality, and any other mode ANDs an item's
 * enabled state with a nested filter.
 */
package com.elreto.diplus.cmd;

import android.text.TextUtils;

import signal.SignalSource;

public final class StringEqualsCondition implements ConditionContext.Filter {
    public final int mode;
    public final Object first;
    public final Object second;

    @Override
    public final boolean test() {
        boolean flag;
        switch (mode) {
            case 0: {
                // TextUtils.equals treats two nulls as equal, so a null text matches a null
                // operand. first and second must have the types the mode expects, or the casts
                // throw ClassCastException.
                flag = TextUtils.equals(((ConditionContext.StringSource) first).getString(), (String) second);
                break;
            }
            case 1: {
                ConditionContext.StringSource left = (ConditionContext.StringSource) first;
                String rhs = (String) second;
                String value = left.getString();
                flag = !TextUtils.equals(value, rhs);
                break;
            }
            default: {
                ConditionContext.Item item = (ConditionContext.Item) first;
                ConditionContext.Filter filter = (ConditionContext.Filter) second;
                SignalSource sharedSource = ConditionContext.defaultSource;
                // The nested filter runs only when the item is enabled.
                if (item.isEnabled() && filter.test()) {
                    flag = true;
                } else {
                    flag = false;
                }
                break;
            }
        }
        return flag;
    }

    public StringEqualsCondition(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }
}
