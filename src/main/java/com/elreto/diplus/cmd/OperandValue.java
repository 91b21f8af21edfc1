/*
 * Reads a ConditionContext.Item either as a number or as a string, choosing the item's int or
 * double source by sourceType.
 */
package com.elreto.diplus.cmd;

public final class OperandValue implements ConditionContext.StringSource, ConditionContext.DoubleValueSource {
   public final int sourceType;
   public final ConditionContext.Item source;

   @Override
   public final double getDoubleValue() {
      // Type 2 reads the int source widened to double, and any other type, 0 included, reads the
      // double source.
      return switch (this.sourceType) {
         case 2 -> (double)this.source.intSource.getIntValue();
         default -> this.source.doubleSource.getDoubleValue();
      };
   }

   @Override
   public final String getString() {
      // Only type 0 formats the int source. Other types format the double, so a value of 5 appears
      // as "5.0".
      return switch (this.sourceType) {
         case 0 -> String.valueOf(this.source.intSource.getIntValue());
         default -> String.valueOf(this.source.doubleSource.getDoubleValue());
      };
   }

   public OperandValue(int sourceType, ConditionContext.Item source) {
      this.sourceType = sourceType;
      this.source = source;
   }
}
