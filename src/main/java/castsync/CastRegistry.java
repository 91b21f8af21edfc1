package castsync;

/** The lock under which the cast devices' table is read and changed (registry.DeviceRegistry's). */
public final class CastRegistry {
    public static final Object LOCK = registry.DeviceRegistry.LOCK;

    private CastRegistry() {
    }
}
