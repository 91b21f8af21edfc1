package app.instrument;

import android.view.Display;

import app.display.FloatingDisplayView;
import com.elreto.diplus.service.MainService;

/**
 * The car map's meter view on the instrument display: a floating virtual-display window on that
 * display, into which MapLaunchTask starts the map's meter activity.
 */
public final class MapWindowController {
    public final MainService context;
    /** The window on the instrument display, or null while none is shown. */
    public FloatingDisplayView window;
    /** The display the window was opened on. */
    public Display display;

    public MapWindowController(MainService context) {
        this.context = context;
    }

    /** Closes the window, if any; the next start opens a new one. */
    public void dismiss() {
        FloatingDisplayView current = window;
        window = null;
        display = null;
        if (current != null) current.close();
    }
}
