/*
 * Gson type token for List<String>, used to parse video directory names.
 */
package com.elreto.diplus.logic.client;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class StringListTypeToken extends TypeToken<List<String>> {
    public StringListTypeToken() {
    }
}
