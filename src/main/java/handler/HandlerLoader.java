package handler;

import android.content.Context;

import api.live.RouteRegistry;

import com.yanzhenjie.andserver.register.Register;

import server.auth.AuthInterceptor;

/**
 * Registers the server's components into the dispatcher for a group: the /api routes, the /live
 * camera routes and the token check in front of them.
 */
public final class HandlerLoader {
    public final Context context;

    public HandlerLoader(Context context) {
        this.context = context;
    }

    /**
     * Only the "default" group holds components. The exceptions are those of creating the
     * components reflectively; creating them directly throws neither.
     */
    public void register(Register register, String group) throws InstantiationException, IllegalAccessException {
        if (!"default".equals(group)) {
            return;
        }
        register.addAdapter(new RouteRegistry());
        register.addAdapter(new RouteRegistry(1));
        register.addInterceptor(new AuthInterceptor());
    }
}
