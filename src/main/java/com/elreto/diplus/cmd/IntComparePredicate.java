/*
 * Compares two numeric operands as doubles each time test is called. Operator codes 0 to 4 mean
 * ==, !=, >, >= and <, and any other code means <=.
 */
package com.elreto.diplus.cmd;

public final class IntComparePredicate implements ConditionContext.Filter {
   public final int operator;
   public final ConditionContext.DoubleValueSource left;
   public final ConditionContext.DoubleValueSource right;

   @Override
   public final boolean test() {
      return switch (this.operator) {
         // Both values are re-read on every test, and by Java's double rules a NaN operand makes
         // every branch false except !=.
         case 0 -> this.left.getDoubleValue() == this.right.getDoubleValue();
         case 1 -> this.left.getDoubleValue() != this.right.getDoubleValue();
         case 2 -> this.left.getDoubleValue() > this.right.getDoubleValue();
         case 3 -> this.left.getDoubleValue() >= this.right.getDoubleValue();
         case 4 -> this.left.getDoubleValue() < this.right.getDoubleValue();
         default -> this.left.getDoubleValue() <= this.right.getDoubleValue();
      };
   }

   public IntComparePredicate(OperandValue left, OperandValue right, int operator) {
      this.operator = operator;
      this.left = left;
      this.right = right;
   }
}
