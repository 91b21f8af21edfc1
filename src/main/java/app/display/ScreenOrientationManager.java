/*
 * Forces landscape orientation by keeping an invisible 1x1 overlay window whose layout parameters
 * request landscape; the window should exist only while both active and landscape are true.
 * setLandscape stores the choice in preferences and posts an OrientationTask to the UI thread.
 * applyOrientation adds or removes the overlay so it matches the two flags. If adding fails,
 * landscape is turned back off, saved as false, and a toast tells the user. While active, each
 * applyOrientation call sends a broadcast limited to this package that reports whether landscape
 * is on.
 */
package app.display;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.elreto.diplus.R;
import com.elreto.diplus.service.MainService;

public final class ScreenOrientationManager {
    public final WindowManager windowManager;
    public final MainService service;
    public final SharedPreferences prefs;
    /**
     * Volatile so that a write made on one thread is visible to other threads that read these
     * flags.
     */
    public volatile boolean active;
    public volatile boolean landscape;
    /**
     * The attached overlay, or null when there is none; applyOrientation relies on this null check
     * to decide whether to add the window or remove it.
     */
    public View overlay;

    public ScreenOrientationManager(MainService service,
                                    WindowManager windowManager,
                                    SharedPreferences prefs) {
        this.service = service;
        this.windowManager = windowManager;
        this.prefs = prefs;
    }

    public static void applyOrientation(ScreenOrientationManager this_) {
        if (!this_.active || !this_.landscape) {
            if (this_.overlay != null) {
                try {
                    this_.windowManager.removeViewImmediate(this_.overlay);
                } catch (IllegalArgumentException e) {
                    // Removal throws if the window is already gone; the error is only logged, and
                    // the reference is still cleared below.
                    Log.w("ScreenOrientation", "Landscape window already removed", e);
                }
                this_.overlay = null;
            }
        } else if (this_.overlay == null) {
            try {
                if (!Settings.canDrawOverlays(this_.service)) {
                    // Throwing here sends a missing overlay permission into the same catch block
                    // that rolls the setting back.
                    throw new SecurityException("Overlay permission unavailable");
                }
                // A 1x1 window that cannot take focus or touches receives no input; only its
                // screenOrientation has an effect.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    1, 1,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.TOP | Gravity.START;
                params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                params.setTitle("DiPlusScreenOrientation");
                View view = new View(this_.service);
                this_.windowManager.addView(view, params);
                this_.overlay = view;
            } catch (RuntimeException e) {
                Log.e("ScreenOrientation", "Unable to add landscape window", e);
                // Rolls back both the field and the saved preference so the stored choice matches
                // the failed state.
                this_.landscape = false;
                this_.prefs.edit().putBoolean("force_app_landscape", false).apply();
                Toast.makeText(this_.service, R.string.screen_orientation_failed,
                    Toast.LENGTH_LONG).show();
            }
        }
        // The broadcast carries the landscape value after any rollback, so listeners also hear
        // about a failed add.
        if (this_.active) {
            this_.service.sendBroadcast(new Intent("com.elreto.diplus.action.SCREEN_ORIENTATION_CHANGED")
                .setPackage(this_.service.getPackageName())
                .putExtra("enabled", this_.landscape));
        }
    }

    public final void setLandscape(boolean landscape) {
        this.landscape = landscape;
        // Saved before the UI-thread work runs, so the preference records the request even if that
        // work later resets it to false.
        this.prefs.edit().putBoolean("force_app_landscape", landscape).apply();
        this.service.uiThread.post2(new OrientationTask(this, 1));
    }
}
