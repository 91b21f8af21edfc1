package com.elreto.diplus.ui.modern.setting;

import android.util.ArrayMap;

import com.elreto.diplus.cmd.ConditionCmd;
import com.google.gson.reflect.TypeToken;

/**
 * Carries the generic map type of the custom actions for Gson, which erasure would otherwise lose.
 */
class CustomActionsTypeToken extends TypeToken<ArrayMap<String, ConditionCmd>> {
    public CustomActionsTypeToken() {}
}
