/*
 * Gson type token capturing ArrayMap<String, CTriggerConfItem> for TriggerConfStore.mergeFromJson.
 */
package com.elreto.diplus.cmd;

import android.util.ArrayMap;

import com.google.gson.reflect.TypeToken;

class TriggerConfMergeType extends TypeToken<ArrayMap<String, CTriggerConfItem>> {
   public TriggerConfMergeType() {
   }
}
