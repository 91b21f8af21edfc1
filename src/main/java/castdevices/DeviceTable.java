package castdevices;

import com.elreto.diplus.castremote.common.Device;

import java.util.Map;

/** The cast devices the main service knows, by uuid: registry.DeviceRegistry's table under this name; read under castsync.CastRegistry.LOCK. */
public final class DeviceTable {
    public static final Map<String, Device> devices = registry.DeviceRegistry.byUuid;

    private DeviceTable() {
    }
}
