package app.util;

/** Logs a failure that the caller recovers from. */
public final class ErrorUtils {
    private ErrorUtils() {
    }

    public static void handle(Throwable error) {
        if (AppUtils.isFatal(error)) {
            AppUtils.report(error);
        } else if (AppUtils.wirelessAdbEnabled) {
            android.util.Log.i("diplus", "handled", error);
        }
    }
}
