/*
 * Gson type token capturing ArrayMap<String, ConditionCmd> for ConditionCmdStore.mergeFromJson.
 */
package com.elreto.diplus.cmd;

import android.util.ArrayMap;

import com.google.gson.reflect.TypeToken;

class ConditionCmdMergeType extends TypeToken<ArrayMap<String, ConditionCmd>> {
   public ConditionCmdMergeType() {
   }
}
