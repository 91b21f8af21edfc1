/*
 * Gson type token for the same map type, used when merging configurations.
 */
package com.elreto.diplus.cmd;

import android.util.ArrayMap;

import com.google.gson.reflect.TypeToken;

class TriggerConfMergeToken extends TypeToken<ArrayMap<String, TriggerConfItem>> {
    public TriggerConfMergeToken() {}
}
