/*
 * A Gson TypeToken subclass that records the type ArrayMap<String, DipWindow>.
 */
package com.elreto.diplus.floating;

import android.util.ArrayMap;

class DipWindowMapTypeToken extends com.google.gson.reflect.TypeToken<ArrayMap<String, DipWindow>> {}
