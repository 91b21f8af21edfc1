package ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.util.AppUtils;

/** Shows a short message from any thread, on the main thread, with the application's context. */
public final class Toaster {
    private Toaster() {
    }

    public static void show(int resId) {
        Context context = AppUtils.getAppContext(null);
        if (context == null) return;
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, resId, Toast.LENGTH_SHORT).show());
    }
}
