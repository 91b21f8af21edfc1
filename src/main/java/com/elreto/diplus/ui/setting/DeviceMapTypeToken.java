/*
 * Captures the generic type ArrayMap<String, Device> so Gson can turn JSON into that map.
 */
package com.elreto.diplus.ui.setting;

import android.util.ArrayMap;

import com.google.gson.reflect.TypeToken;
import com.elreto.diplus.castremote.common.Device;

public class DeviceMapTypeToken extends TypeToken<ArrayMap<String, Device>> {
    public DeviceMapTypeToken() {}
}
