/*
 * Gson type token that keeps the generic type ArrayMap<String, TriggerConfItem> for
 * deserialization.
 */
package com.elreto.diplus.ui.modern.setting;

import androidx.collection.ArrayMap;

import com.google.gson.reflect.TypeToken;
import com.elreto.diplus.cmd.TriggerConfItem;

class TriggerConfTypeToken extends TypeToken<ArrayMap<String, TriggerConfItem>> {
    public TriggerConfTypeToken() {}
}
