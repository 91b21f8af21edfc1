/*
 * Gson type token that keeps the full generic type ArrayMap<String, ConditionCmd>, so JSON can be
 * read into such a map with typed keys and values.
 */
package com.elreto.diplus.ui.modern.setting;

import androidx.collection.ArrayMap;

import com.google.gson.reflect.TypeToken;
import com.elreto.diplus.cmd.ConditionCmd;

class ConditionCmdMapType extends TypeToken<ArrayMap<String, ConditionCmd>> {
  public ConditionCmdMapType() {}
}
