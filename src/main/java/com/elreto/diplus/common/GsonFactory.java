/*
 * Hands out one shared Gson that writes null fields explicitly. The holder class builds it when
 * first used through getInstance.
 */
package com.elreto.diplus.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class GsonFactory implements Serializable {
    public static Gson getInstance() {
        return GsonHolder.gson;
    }

    public static final class GsonHolder {
        public static final Gson gson = new GsonBuilder().serializeNulls().create();
    }
}
