package app.http.server;

import java.io.File;
import java.util.function.Supplier;

/**
 * The process-wide HTTP runtime: what the routes read (the host object behind /api, the API auth
 * token and the website directory). One owner at a time installs it; PersistentLogicHost does so in
 * startWebServer and clears it in stopWebServer.
 */
public final class HttpRuntimeHolder {
    public static volatile Runtime current;

    private HttpRuntimeHolder() {
    }

    /** The installed runtime; routes are only served while one is installed. */
    public static Runtime getRuntime() {
        Runtime runtime = current;
        if (runtime == null) {
            throw new IllegalStateException("HTTP runtime is not installed");
        }
        return runtime;
    }

    public static final class Runtime {
        public final Object owner;
        /** The RecordingManager the /api routes read. */
        public final Object host;
        /** The API auth token; empty or null turns the check off. */
        public final Supplier<String> baseUrlSupplier;
        public final File storageDir;

        public Runtime(Object owner, Object host, Supplier<String> baseUrlSupplier, File storageDir) {
            this.owner = owner;
            this.host = host;
            this.baseUrlSupplier = baseUrlSupplier;
            this.storageDir = storageDir;
        }
    }
}
