/*
 * Gson type token capturing an ArrayMap from String to TriggerConfItem, used for loading.
 */
package com.elreto.diplus.cmd;

import android.util.ArrayMap;

import com.google.gson.reflect.TypeToken;

class TriggerConfLoadToken extends TypeToken<ArrayMap<String, TriggerConfItem>> {
    public TriggerConfLoadToken() {}
}
