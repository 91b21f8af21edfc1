package androidx.camera.camera2.internal;

/**
 * App code (an optimizer placed it in this library package): joins a text and a value, as the
 * callers build paths, preference keys and messages from a prefix and a name.
 */
public final class v_2 {
    private v_2() {
    }

    public static String a(String prefix, Object value) {
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append(value);
        return sb.toString();
    }
}
