/*
 * Returns one of two fixed texts depending on the index a subclass reports. Index 1 gives the
 * first constructor argument, 0 gives the second, and any other index gives null.
 */
package com.elreto.diplus.cmd;

public abstract class ConditionalStringValue implements StringValueSource {
   public final String oneText;
   public final String zeroText;

   public abstract int selectorIndex();

   @Override
   public String getText() {
      int selector = selectorIndex();
      if (selector == 1) {
         return oneText;
      } else if (selector == 0) {
         return zeroText;
      }
      return null;
   }

   public ConditionalStringValue(String text1, String text2) {
      oneText = text1;
      zeroText = text2;
   }
}
