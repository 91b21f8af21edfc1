package route;

import com.yanzhenjie.andserver.framework.mapping.Addition;

/**
 * Extra markers of a route; "auth" as the first asks AuthInterceptor for the token check.
 */
public final class PathValues extends Addition {
    public String[] values;

    @Override
    public String[] getStringType() {
        return values;
    }
}
