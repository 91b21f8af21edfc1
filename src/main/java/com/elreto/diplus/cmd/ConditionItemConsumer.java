/*
 * Adapts a list-filling step to Consumer. Each Condition.Item is passed with the shared list to
 * Condition.collectItem when kind is 0, or to ConditionCmd.collectItem for any other kind.
 */
package com.elreto.diplus.cmd;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class ConditionItemConsumer implements Consumer {
   public final int kind;
   public final ArrayList filteredItems;

   @Override
   public final void accept(Object value) {
      switch (this.kind) {
         case 0:
            Condition.collectItem(filteredItems, (Condition.Item) value);
            break;
         default:
            ConditionCmd.collectItem(filteredItems, (Condition.Item) value);
      }
   }

   public ConditionItemConsumer(ArrayList items, int kind) {
      this.kind = kind;
      this.filteredItems = items;
   }
}
