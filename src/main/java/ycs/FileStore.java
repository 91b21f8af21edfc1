package ycs;

import android.util.ArrayMap;

import com.elreto.diplus.castremote.common.Device;
import com.elreto.diplus.common.GsonFactory;
import com.elreto.diplus.safe.SafeRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import registry.DeviceRegistry;

/** The folder (files/ycs) where the cast settings and device files are kept. */
public final class FileStore {
    public final File dir;
    /** The cast devices by uuid; each is kept as "<uuid>.ycs" (its JSON) in dir. */
    public final ArrayMap<String, Device> devices = new ArrayMap<>();

    /**
     * The first start seeds the default devices (j_2 kind 5, which writes init.flag last); every
     * start then loads the saved devices into this store and the registry.
     */
    public FileStore(File dir) {
        this.dir = dir;
        if (!new File(dir, "init.flag").exists()) {
            SafeRunner.runQuietly(new androidx.camera.core.processing.j_2(this, 5, devices, dir));
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        synchronized (DeviceRegistry.LOCK) {
            for (File file : files) {
                if (file.getName().endsWith(".ycs")) {
                    try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                        Device device = GsonFactory.getInstance().fromJson(in, Device.class);
                        devices.put(device.uuid, device);
                        DeviceRegistry.byUuid.put(device.uuid, device);
                        DeviceRegistry.byName.put(device.name, device);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    /** Writes the device's JSON to "<uuid>.ycs" in dir. */
    public final void persist(Device device) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir, device.uuid + ".ycs"), false)) {
            out.write(GsonFactory.getInstance().toJson(device).getBytes(StandardCharsets.UTF_8));
        }
    }
}
