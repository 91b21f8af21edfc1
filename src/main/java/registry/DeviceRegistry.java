package registry;

import android.util.ArrayMap;

import com.elreto.diplus.castremote.common.Device;

/**
 * The cast devices the main service knows, by uuid and by name. Both maps and the device files of
 * ycs.FileStore change together under LOCK.
 */
public final class DeviceRegistry {
    public static final Object LOCK = new Object();
    public static final ArrayMap<String, Device> byUuid = new ArrayMap<>();
    public static final ArrayMap<String, Device> byName = new ArrayMap<>();

    private DeviceRegistry() {
    }
}
