package projection;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * The instrument-authorisation token per device. This build makes no token and accepts none (the
 * authorisation stays refused): fetch answers "" and store keeps nothing, so current stays empty.
 */
public final class TokenCache {
    public static final class Entry {
        public final String deviceId;
        public final String token;

        public Entry(String deviceId, String token) {
            this.deviceId = deviceId;
            this.token = token;
        }
    }

    public final Entry current = new Entry("", "");

    public final Future<Object> fetch(String deviceId, boolean refresh, long nowSeconds) {
        return CompletableFuture.completedFuture("");
    }

    public final void store(String deviceId, String token, String authorization, long nowSeconds) {
    }
}
