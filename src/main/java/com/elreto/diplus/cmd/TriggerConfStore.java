package com.elreto.diplus.cmd;

import android.util.ArrayMap;

import app.util.SnapshotStore;

import com.elreto.diplus.common.GsonFactory;

import java.io.File;
import java.lang.reflect.Type;

// Loads and saves trigger configuration data
public final class TriggerConfStore extends SnapshotStore {
   /**
    * Guards every replacement or merge of triggerConfs.
    */
   public final Object lock = new Object();
   public ArrayMap<String, CTriggerConfItem> triggerConfs = new ArrayMap<>();

   @Override
   public final void apply(String json) {
      // Stays true for a null, empty or all-whitespace input, which resets the store to an empty
      // map instead of parsing it.
      boolean shouldCreate = true;
      
      synchronized (this.lock) {
         if (json != null && !json.isEmpty()) {
            var text = json;
            var length = json.length();
            int i = 0;

            while (true) {
               if (i >= length) {
                  break;
               }

               // Steps by code point so surrogate pairs are tested as a single character.
               int codePoint = Character.codePointAt(text, i);
               if (!Character.isWhitespace(codePoint)) {
                  shouldCreate = false;
                  break;
               }

               i += Character.charCount(codePoint);
            }
         }

         if (shouldCreate) {
            this.triggerConfs = new ArrayMap();
            return;
         }

         // Takes the same lock again, which is allowed because Java monitors are reentrant.
         this.loadFromJson(json);
      }
   }

   @Override
   public final String serialize() {
      synchronized (this.lock) {
         return GsonFactory.getInstance().toJson(this.triggerConfs);
      }
   }

   public final void mergeFromJson(String json) {
      synchronized (this.lock) {
         Type type = new TriggerConfMergeType().getType();
         ArrayMap<String, CTriggerConfItem> loadedConfs = GsonFactory.getInstance().fromJson(json, type);
         // Entries loaded from the input replace existing entries that have the same name.
         this.triggerConfs.putAll(loadedConfs);
      }
   }

   public final void loadFromJson(String json) {
      synchronized (this.lock) {
         Type type = new TriggerConfLoadType().getType();
         // The whole map is replaced, and Gson may yield null for JSON that holds only null.
         this.triggerConfs = GsonFactory.getInstance().fromJson(json, type);
      }
   }

   public TriggerConfStore(File file) {
      super(file.getPath());
   }

   public TriggerConfStore() {
      super(null);
   }
}
