package util;

/** Null-safe reading of boxed flags. */
public final class Checks {
    private Checks() {
    }

    /** True only for a non-null Boolean.TRUE; null or any other object counts as false. */
    public static boolean isTrue(Object value) {
        return value instanceof Boolean && (Boolean) value;
    }
}
