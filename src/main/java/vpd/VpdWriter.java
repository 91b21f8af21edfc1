package vpd;

import com.elreto.diplus.service.VehicleClient;

import java.io.File;

/**
 * Writes the VPD files of this user into its folder for the vehicle client. close() of the host
 * marks it closed and releases its handle; nothing is written after that.
 */
public final class VpdWriter {
    public final VehicleClient client;
    public final File dir;
    public final Handle handle;
    public boolean closed;

    public VpdWriter(VehicleClient client, File dir) {
        this.client = client;
        this.dir = dir;
        this.handle = new Handle(dir);
    }

    /** Makes sure the folder exists; false once closed or when it cannot be made. */
    public final synchronized boolean update() {
        if (closed) {
            return false;
        }
        return handle.acquire();
    }

    /** The writer's hold on its folder. */
    public static final class Handle {
        public final File dir;
        public boolean held;

        public Handle(File dir) {
            this.dir = dir;
        }

        public final synchronized boolean acquire() {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            held = dir.isDirectory();
            return held;
        }

        public final synchronized void release() {
            held = false;
        }
    }
}
