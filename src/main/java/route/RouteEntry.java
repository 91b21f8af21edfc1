package route;

import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Path;

/**
 * The paths and methods one route answers, as AndServer's mapping reads them.
 */
public final class RouteEntry extends Mapping {
    public Path paths;
    public Method methods;

    @Override
    public Path getPath() {
        return paths;
    }

    @Override
    public Method getMethod() {
        return methods;
    }
}
