package projection;

import android.content.Context;

/**
 * The main service's holder of the instrument-authorisation tokens (see TokenCache: it never
 * makes or accepts a key). reload and close have nothing to read or write.
 */
public final class TokenStore {
    public final Context context;
    public final TokenCache cache = new TokenCache();

    public TokenStore(Context context) {
        this.context = context;
    }

    public final void reload() {
    }

    public final void close() {
    }
}
