package com.elreto.diplus.cmd;

import android.util.ArrayMap;

import app.util.SnapshotStore;

import collect.EntryCollector;

import com.google.gson.reflect.TypeToken;
import com.elreto.diplus.common.GsonFactory;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

// Loads and saves condition command data
public final class ConditionCmdStore extends SnapshotStore {
   public final Object lock = new Object();
   public ArrayMap<String, ConditionCmd> cmdsByName = new ArrayMap<>();

   /**
    * Returns only the command names from the JSON, and returns an empty array for null, blank,
    * invalid or empty input.
    */
   public static String[] parseKeys(String json) {
      boolean shouldCreate = true;
      if (json != null) {
         String text = json;
         int length = json.length();
         int i = 0;

         while (true) {
            if (i >= length) {
               break;
            }

            int codePoint = Character.codePointAt(text, i);
            if (!Character.isWhitespace(codePoint)) {
               shouldCreate = false;
               break;
            }

            i += Character.charCount(codePoint);
         }

         if (!shouldCreate) {
            try {
               Type type = new TypeToken<ArrayMap<String, ConditionCmd>>() {}.getType();
               ArrayMap<String, ConditionCmd> map = GsonFactory.getInstance().fromJson(json, type);
               if (map != null && !map.isEmpty()) {
                  ArrayList<String> keys = new ArrayList();
                  map.forEach(new EntryCollector(keys, 1));
                  String[] result = new String[keys.size()];
                  return keys.<String>toArray(result);
               }

               return new String[0];
            } catch (Throwable error) {
               return new String[0];
            }
         }
      }

      return new String[0];
   }

   @Override
   public final void apply(String json) {
      boolean shouldCreate = true;
      
      synchronized (this.lock) {
         // Null, empty or all-whitespace input installs the built-in default commands instead of
         // parsing.
         if (json != null && !json.isEmpty()) {
            var text = json;
            var length = json.length();
            int i = 0;

            while (true) {
               if (i >= length) {
                  break;
               }

               int codePoint = Character.codePointAt(text, i);
               if (!Character.isWhitespace(codePoint)) {
                  shouldCreate = false;
                  break;
               }

               i += Character.charCount(codePoint);
            }
         }

         if (shouldCreate) {
            this.cmdsByName = new ArrayMap();
            ArrayList<Condition.Item> conditions7 = new ArrayList();
            // Speed-style check on id 2: greater than 10 and at most 30, together with variable
            // 1001 equal to 0.
            conditions7.add(new Condition.Item(2, Condition.Operator.GREATER_THAN, 10));
            conditions7.add(new Condition.Item(2, Condition.Operator.LESS_THAN_OR_EQUAL, 30));
            conditions7.add(new Condition.Item(1001, Condition.Operator.EQUAL, 0));
            this.cmdsByName
               .put(
                  "车速判断开全景",
                  new ConditionCmd(new Condition(conditions7), "迪加切全景,迪加设置变量1=1", null)
               );

            ArrayList<Condition.Item> conditions1 = new ArrayList();
            // A negative id gets no trigger slot in TriggerCommandCollector, so this condition
            // registers no trigger of its own.
            conditions1.add(new Condition.Item(-1, Condition.Operator.EQUAL, 1));
            conditions1.add(new Condition.Item(1001, Condition.Operator.EQUAL, 1));
            conditions1.add(new Condition.Item(57, Condition.Operator.NOT_EQUAL, 1));
            conditions1.add(new Condition.Item(58, Condition.Operator.NOT_EQUAL, 1));
            this.cmdsByName.put("自动退全景", new ConditionCmd(new Condition(conditions1), "迪加切全景,迪加设置变量1=0", null));

            ArrayList<Condition.Item> conditions2 = new ArrayList();
            conditions2.add(new Condition.Item(-1, Condition.Operator.EQUAL, 1));
            conditions2.add(new Condition.Item(1001, Condition.Operator.EQUAL, 1));
            this.cmdsByName.put("自动左视角", new ConditionCmd(new Condition(conditions2), "迪加全景左视角", null));

            ArrayList<Condition.Item> conditions3 = new ArrayList();
            conditions3.add(new Condition.Item(-1, Condition.Operator.EQUAL, 1));
            conditions3.add(new Condition.Item(1001, Condition.Operator.EQUAL, 1));
            this.cmdsByName.put("自动右视角", new ConditionCmd(new Condition(conditions3), "迪加全景右视角", null));
            // Returns here so the defaults aren't overwritten by loading the blank input.
            return;
         }

         this.loadFromJson(json);
      }
   }

   @Override
   public final String serialize() {
      synchronized (this.lock) {
         return GsonFactory.getInstance().toJson(this.cmdsByName);
      }
   }

  public final void mergeFromJson(String json) {
      synchronized (this.lock) {
         Type type = new ConditionCmdMergeType().getType();
         ArrayMap<String, ConditionCmd> loadedCmds = (ArrayMap) GsonFactory.getInstance().fromJson(json, type);
         // Loaded names override existing ones, and other existing entries are kept.
         this.cmdsByName.putAll(loadedCmds);
      }
   }

   public final void loadFromJson(String json) {
      synchronized (this.lock) {
         Type type = new ConditionCmdLoadType().getType();
         // Replaces the whole map, including any defaults.
         this.cmdsByName = GsonFactory.getInstance().fromJson(json, type);
      }
   }

   /** Reloads the commands from the store's file; a store without a file keeps what it holds. */
   public final void refresh() {
      if (this.path != null && !this.path.isBlank()) {
         this.apply(readFile(this.path));
      }
   }

   public ConditionCmdStore(File file) {
      super(file.getPath());
   }

   public ConditionCmdStore() {
      super(null);
   }
}
