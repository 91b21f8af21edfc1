package androidx.camera.core;

/** String building helper shared by the callers' concatenations. */
public final class f_2 {
    private f_2() {
    }

    /** A builder that starts with the given text. */
    public static StringBuilder a(String text) {
        StringBuilder builder = new StringBuilder();
        builder.append(text);
        return builder;
    }
}
