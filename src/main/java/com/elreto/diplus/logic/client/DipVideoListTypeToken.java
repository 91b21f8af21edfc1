/*
 * Gson type token for List<DipVideo>, used when a JSON array of videos is parsed.
 */
package com.elreto.diplus.logic.client;

import com.google.gson.reflect.TypeToken;
import com.elreto.diplus.http.model.DipVideo;

import java.util.List;

class DipVideoListTypeToken extends TypeToken<List<DipVideo>> {
    public DipVideoListTypeToken() {
    }
}
