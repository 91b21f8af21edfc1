package route;

import com.yanzhenjie.andserver.framework.mapping.Method;

/**
 * The HTTP methods a route allows.
 */
public final class MethodList extends Method {
    public void add(String method) {
        addRule(method);
    }
}
