/*
 * Creates and registers one floating display window when SafeRunner runs it. The captured display,
 * service, window manager, preferences, bounds and corner radius go to a new FloatingDisplayView,
 * which is given the service, initialized and then stored in the registry under displayId. All of
 * this happens inside the registry's displayViews lock, so code synchronizing on it cannot see the
 * view before init returns.
 */
package app.display;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.Display;
import android.view.WindowManager;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.MainService;

public final class DisplayCreateTask implements SafeRunner.VoidTask {
    public final DisplayRegistry owner;
    public final Display display;
    public final MainService service;
    public final int displayId;
    public final WindowManager windowManager;
    public final SharedPreferences preferences;
    public final Rect bounds;
    public final float cornerRadius;

    @Override // com.elreto.diplus.safe.SafeRunner.VoidTask
    public final void run() {
        DisplayRegistry displayRegistry = this.owner;
        Display renderId = this.display;
        MainService renderContext = this.service;
        int displayId = this.displayId;
        WindowManager windowManager = this.windowManager;
        SharedPreferences preferences = this.preferences;
        Rect bounds = this.bounds;
        float cornerRadius = this.cornerRadius;
        synchronized (displayRegistry.displayViews) {
            // The window name embeds the id, so id 2 gives dip_Display_2; the change callback is a
            // mode 0 DisplayRefreshTask, which republishes the registry topology.
            FloatingDisplayView floatingDisplayView = new FloatingDisplayView(renderId, renderContext.uiThread, "dip_Display_" + displayId, windowManager, preferences, bounds, cornerRadius, new DisplayRefreshTask(displayRegistry, 0));
            floatingDisplayView.service = renderContext;
            // The view's init ignores its first argument and builds the window from the bounds it
            // was given.
            floatingDisplayView.init(0, renderContext);
            displayRegistry.displayViews.put(displayId, floatingDisplayView);
        }
    }

    public DisplayCreateTask(DisplayRegistry displayRegistry, Display display, MainService p2000Service, int i, WindowManager windowManager, SharedPreferences sharedPreferences, Rect rect, float f) {
        this.owner = displayRegistry;
        this.display = display;
        this.service = p2000Service;
        this.displayId = i;
        this.windowManager = windowManager;
        this.preferences = sharedPreferences;
        this.bounds = rect;
        this.cornerRadius = f;
    }
}
