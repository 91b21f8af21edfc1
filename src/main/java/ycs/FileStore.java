package ycs;

import android.util.ArrayMap;

import com.elreto.diplus.castremote.common.Device;
import com.elreto.diplus.common.GsonFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The folder (files/ycs) where the cast settings and device files are kept. */
public final class FileStore {
    public final File dir;
    /** The cast devices by uuid; each is kept as "<uuid>.ycs" (its JSON) in dir. */
    public final ArrayMap<String, Device> devices = new ArrayMap<>();

    public FileStore(File dir) {
        this.dir = dir;
    }

    /** Writes the device's JSON to "<uuid>.ycs" in dir. */
    public final void persist(Device device) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir, device.uuid + ".ycs"), false)) {
            out.write(GsonFactory.getInstance().toJson(device).getBytes(StandardCharsets.UTF_8));
        }
    }
}
