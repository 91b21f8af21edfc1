package j3;

import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

import java.util.Map;

/**
 * A route's handler: AndServer's mapping handler with no cross-origin rule; subclasses answer in
 * handle.
 */
public abstract class BaseHandler extends MappingHandler {
    public BaseHandler(Object host, Mapping mapping, Addition addition) {
        super(host, mapping, addition, null);
    }

    @Override
    public abstract View handle(HttpRequest request, HttpResponse response);

    @Override
    protected View onHandle(HttpRequest request, HttpResponse response) {
        return handle(request, response);
    }

    /** The path variables of the route's pattern found in path. */
    public final Map<String, String> resolvePath(String path) {
        return getPathVariable(path);
    }
}
