package util;

/** Rules on instrument node paths ("Screen/RootPage/..."). */
public final class PathRules {
    private PathRules() {
    }

    /**
     * Which root container a path names: 1 the screen, 2 its root page, 3 the page content; 0 for
     * any other node. A theme leaves the opacity of these roots alone.
     */
    public static int opacityRootMatch(String path) {
        if ("Screen".equals(path)) {
            return 1;
        }
        if ("Screen/RootPage".equals(path)) {
            return 2;
        }
        if ("Screen/RootPage/Content".equals(path)) {
            return 3;
        }
        return 0;
    }
}
