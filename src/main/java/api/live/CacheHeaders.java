package api.live;

import http.Response;
import http.ScopeClickListener;
import server.BackgroundKeys;
import app.http.server.HttpRuntimeHolder;

/**
 * Static helpers for the live API, also used as the controller object for the debug API routes
 * registered in RouteRegistry.
 */
public final class CacheHeaders {

    public static BackgroundKeys getSharedCache() {
        return HttpRuntimeHolder.getRuntime().host;
    }

    /**
     * Casts the listener to Response, so any non-Response argument throws ClassCastException.
     */
    public static void disableCaching(ScopeClickListener headers) {
        ((Response) headers).addHeader("Cache-Control", "no-store");
    }
}
