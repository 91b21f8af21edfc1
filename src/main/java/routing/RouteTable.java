package routing;

/** Routes looked up by key; a resolver finds a key's route and applies it. */
public final class RouteTable {

    /** A route's span; start and end are in the same units. */
    public static final class Route {
        public final long start;
        public final long end;

        public Route(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    public interface Resolver {
        Route resolve(String key);

        void apply(Route route);
    }
}
