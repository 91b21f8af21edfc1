package com.elreto.diplus.cmd;

import android.text.TextUtils;

/**
 * Compares two text operands; operator 0 means equal, and every other code means not equal.
 */
public final class StringComparePredicate implements ConditionContext.Predicate {
   public final int operator;
   public final ConditionContext.TextOperand left;
   public final ConditionContext.TextOperand right;

   @Override
   public final boolean test() {
      return switch (this.operator) {
         // TextUtils.equals treats two nulls as equal, so null operands don't throw.
         case 0 -> TextUtils.equals(this.left.getString(), this.right.getString());
         default -> !TextUtils.equals(this.left.getString(), this.right.getString());
      };
   }

   public StringComparePredicate(ConditionContext.TextOperand left, ConditionContext.TextOperand right, int operator) {
      this.operator = operator;
      this.left = left;
      this.right = right;
   }
}
