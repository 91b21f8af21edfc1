/*
 * Compares two string operands with TextUtils.equals, where operator 0 tests equality and any
 * other operator tests inequality.
 */
package com.elreto.diplus.cmd;

import android.text.TextUtils;

public final class StringComparePredicate implements ConditionContext.Filter {
   public final int operator;
   public final ConditionContext.StringSource left;
   public final ConditionContext.StringSource right;

   @Override
   public final boolean test() {
      return switch (this.operator) {
         // TextUtils.equals treats two nulls as equal and a null against a non-null as different.
         case 0 -> TextUtils.equals(this.left.getString(), this.right.getString());
         default -> !TextUtils.equals(this.left.getString(), this.right.getString());
      };
   }

   public StringComparePredicate(ConditionContext.StringSource left, ConditionContext.StringSource right, int operator) {
      this.operator = operator;
      this.left = left;
      this.right = right;
   }
}
