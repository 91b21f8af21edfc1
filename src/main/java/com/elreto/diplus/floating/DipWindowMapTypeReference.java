/*
 * Captures the generic type ArrayMap<String, DipWindow> so Gson can rebuild FloatingConfig's map.
 */
package com.elreto.diplus.floating;

import android.util.ArrayMap;

import com.google.gson.reflect.TypeToken;

class DipWindowMapTypeReference extends TypeToken<ArrayMap<String, DipWindow>> {

    public DipWindowMapTypeReference() {}
}
