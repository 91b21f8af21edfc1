package util;

import java.util.Map;

/** Small map helpers for tables written as one space-separated string of keys. */
public final class MapUtils {
    private MapUtils() {
    }

    /** Maps every key of the space-separated list to value; later calls overwrite earlier ones. */
    public static <V> void putKeys(V value, String keys, Map<String, V> map) {
        for (String key : keys.split(" ")) {
            if (!key.isEmpty()) {
                map.put(key, value);
            }
        }
    }
}
