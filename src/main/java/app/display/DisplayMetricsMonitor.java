/*
 * Tracks the real size of the default display. start reads the current real metrics, then
 * registers a listener that reads them again whenever that display changes. updateMetrics stores
 * width and height and sends messages 1016 and 1017 to the service only when either dimension
 * differs from the stored value.
 */
package app.display;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.util.AppUtils;
import com.elreto.diplus.service.MainService;

public final class DisplayMetricsMonitor {
    public DisplayManager.DisplayListener listener;
    public int displayId;
    public int width;
    public int height;
    public final MainService service;

    public final void start() {
        DisplayMetrics realMetrics;
        Context context = service;
        Display defaultDisplay = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        displayId = defaultDisplay.getDisplayId();

        realMetrics = new DisplayMetrics();
        defaultDisplay.getRealMetrics(realMetrics);
        // width and height start at 0, so this first update notifies the service unless the real
        // size is 0 by 0.
        updateMetrics(realMetrics);

        DisplayManager displayManager = (DisplayManager) context.getSystemService("display");
        listener = new DisplayManager.DisplayListener() {
            @Override // android.hardware.display.DisplayManager.DisplayListener
            public final void onDisplayAdded(int i) {
            }

            @Override // android.hardware.display.DisplayManager.DisplayListener
            public final void onDisplayChanged(int i) {
                // Changes on any other display, such as a floating virtual display, are ignored.
                if (i == displayId) {
                    DisplayMetrics realMetrics2 = AppUtils.getRealMetrics2(service);
                    updateMetrics(realMetrics2);
                }
            }

            @Override // android.hardware.display.DisplayManager.DisplayListener
            public final void onDisplayRemoved(int i) {
            }
        };
        // A null handler means the callbacks arrive on the looper of the thread that called start.
        displayManager.registerDisplayListener(listener, null);
    }

    public DisplayMetricsMonitor(MainService p2000Service) {
        this.service = p2000Service;
    }

    public final void updateMetrics(DisplayMetrics displayMetrics) {
        int i = displayMetrics.widthPixels;
        if (i != width || displayMetrics.heightPixels != height) {
            width = i;
            height = displayMetrics.heightPixels;
            MainService p2000Service = service;
            p2000Service.sendMessage(1016);
            p2000Service.sendMessage(1017);
        }
    }
}
