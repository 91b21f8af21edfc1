/*
 * Used as a callback over Condition.Items, it files one ThrottledNotifier per item into lists
 * keyed by item id in a shared SparseArray. Each notifier comes from conf.toTriggerCommand with
 * the shared resolver and listener, so one id can gather notifiers from several conditions.
 */
package com.elreto.diplus.cmd;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import trigger.CommandResolver;

public final class TriggerCommandCollector implements Consumer {
   public final SparseArray triggersByCode;
   public final CTriggerConfItem conf;
   public final CommandResolver resolver;
   public final BiConsumer listener;
   public final ThrottledNotifier.ValueHolder hook;

   @Override
   public final void accept(Object value) {
      Condition.Item item = (Condition.Item) value;
      int code = item.getId();
      // Negative ids have no trigger slot
      if (code >= 0) {
         ArrayList<ThrottledNotifier> triggers = (ArrayList) this.triggersByCode.get(code, null);
         // The list for an id is created on first use, so items with a repeated id append to the
         // same list in the order they are seen.
         if (triggers == null) {
            triggers = new ArrayList();
            this.triggersByCode.put(code, triggers);
         }

         ThrottledNotifier trigger = this.conf.toTriggerCommand(item, this.resolver, this.listener);
         ThrottledNotifier.ValueHolder holder = this.hook;
         // A non-null hook overrides whatever holder toTriggerCommand set, and a null hook leaves
         // it unchanged.
         if (holder != null) {
            trigger.holder = holder;
         }

         triggers.add(trigger);
      }

   }

   public TriggerCommandCollector(
      SparseArray triggersByCode, CTriggerConfItem conf, CommandResolver resolver, BiConsumer listener, ThrottledNotifier.ValueHolder hook
   ) {
      this.triggersByCode = triggersByCode;
      this.conf = conf;
      this.resolver = resolver;
      this.listener = listener;
      this.hook = hook;
   }
}
