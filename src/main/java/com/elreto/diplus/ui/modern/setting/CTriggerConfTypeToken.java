/*
 * Gson type token that keeps the generic type ArrayMap<String, CTriggerConfItem> for
 * deserialization.
 */
package com.elreto.diplus.ui.modern.setting;

import androidx.collection.ArrayMap;

import com.google.gson.reflect.TypeToken;
import com.elreto.diplus.cmd.CTriggerConfItem;

class CTriggerConfTypeToken extends TypeToken<ArrayMap<String, CTriggerConfItem>> {
    public CTriggerConfTypeToken() {}
}
