package castsync;

/** The lock under which the cast devices' table is read and changed. */
public final class CastRegistry {
    public static final Object LOCK = new Object();

    private CastRegistry() {
    }
}
