package api.live;

import com.yanzhenjie.andserver.http.HttpResponse;

import app.http.server.HttpRuntimeHolder;

/**
 * Static helpers for the live API, also used as the controller object for the debug API routes
 * registered in RouteRegistry.
 */
public final class CacheHeaders {

    /** The installed runtime's host (the RecordingManager the /api routes read). */
    public static Object getSharedCache() {
        return HttpRuntimeHolder.getRuntime().host;
    }

    public static void disableCaching(HttpResponse headers) {
        headers.addHeader("Cache-Control", "no-store");
    }
}
