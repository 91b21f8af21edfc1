package castdevices;

import com.elreto.diplus.castremote.common.Device;

import java.util.List;
import java.util.function.BiConsumer;

/** Walks the device table (id -> device); mode 0 copies each device into the list. */
public final class DeviceCollector implements BiConsumer<String, Device> {
    public final List<Device> out;
    public final int mode;

    public DeviceCollector(List<Device> out, int mode) {
        this.out = out;
        this.mode = mode;
    }

    @Override
    public void accept(String id, Device device) {
        if (mode == 0 && device != null) {
            out.add(device);
        }
    }
}
