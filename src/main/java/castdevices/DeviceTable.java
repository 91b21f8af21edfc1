package castdevices;

import com.elreto.diplus.castremote.common.Device;

import java.util.LinkedHashMap;

/** The cast devices found so far, by id; read and changed under castsync.CastRegistry.LOCK. */
public final class DeviceTable {
    public static final LinkedHashMap<String, Device> devices = new LinkedHashMap<>();

    private DeviceTable() {
    }
}
