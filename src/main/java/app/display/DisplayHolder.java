/*
 * Caches a Display for the service and rebuilds it only when needed. getDisplay drops the cached
 * object once it is no longer valid and calls refreshDisplay whenever stale is set. Both methods
 * hold lock while they touch display and stale. Java monitors are reentrant, so getDisplay can
 * call refreshDisplay while it already holds the lock.
 */
package app.display;

import android.hardware.display.DisplayManagerGlobal;
import android.view.Display;
import android.view.DisplayAdjustments;
import android.view.DisplayInfo;

import app.camera.encoder.MultiTaskRunner;
import app.util.AppUtils;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.MainService;
import com.elreto.diplus.so.Dipn;

public final class DisplayHolder {

    public final MainService service;
    /**
     * Starts true so that the first getDisplay call builds the display.
     */
    public boolean stale = true;
    public Display display;
    public final Object lock = new Object();

    public DisplayHolder(MainService service) {
        this.service = service;
    }

    public final Display getDisplay() {
        synchronized (lock) {
            if (display != null && !display.isValid()) {
                display = null;
                stale = true;
            }
            if (stale) {
                refreshDisplay();
            }
            return display;
        }
    }

    public final void refreshDisplay() {
        synchronized (lock) {
            int displayId = AppUtils.findDisplayId(false);
            // A negative id means no display was found. The code then falls back to a DisplayInfo
            // from a runner task, and after that to one from assManager, and builds a Display from
            // whichever source gives an id other than -1.
            if (displayId < 0) {
                DisplayInfo info = (DisplayInfo) SafeRunner.callOrDefault(new MultiTaskRunner(this, 11), null);
                if (info == null || info.displayId == -1) {
                    info = service.assManager.getDisplayInfo();
                    if (info == null) {
                        // Returning here skips clearing stale, so the next getDisplay tries again.
                        return;
                    }
                    // When assManager also reports -1, display is left as it was but stale is
                    // still cleared below.
                    if (info.displayId != -1) {
                        display = new Display(DisplayManagerGlobal.getInstance(), info.displayId, info,
                                DisplayAdjustments.DEFAULT_DISPLAY_ADJUSTMENTS);
                    }
                } else {
                    display = new Display(DisplayManagerGlobal.getInstance(), info.displayId, info,
                            DisplayAdjustments.DEFAULT_DISPLAY_ADJUSTMENTS);
                }
            } else {
                display = Dipn.getInstance().getDisplay(displayId);
            }
            stale = false;
        }
    }
}
