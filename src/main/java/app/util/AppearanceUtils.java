package app.util;

/** Small checks on text and on the arguments of store queries. */
public final class AppearanceUtils {
    private AppearanceUtils() {
    }

    /** Null, empty or only whitespace. */
    public static boolean isBlank(CharSequence text) {
        if (text == null) return true;
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) return false;
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }

    /** A query's type/count argument as the stores take it; a negative one is refused. */
    public static int toQueryArg(int value) {
        if (value < 0) throw new IllegalArgumentException("negative query argument: " + value);
        return value;
    }
}
