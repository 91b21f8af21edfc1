package app.instrument;

import app.display.FloatingDisplayView;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

/**
 * Kind 1: the meter window's virtual display was created or released; once it exists, the map's
 * meter activity is started on it through the remote host, off the window thread.
 */
public final class MapLaunchTask implements Runnable {
    public static final String METER_ACTIVITY = "com.byd.automap/com.byd.automap.extra.MeterActivity";
    public final MapWindowController map;
    public final int kind;

    public MapLaunchTask(MapWindowController map, int kind) {
        this.map = map;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 1) return;
        FloatingDisplayView window = map.window;
        // A released display (id -1) starts nothing.
        if (window == null || window.displayId < 0) return;
        int displayId = window.displayId;
        map.context.postBackground(() -> SafeRunner.runQuietly(() -> {
            DiplusDataService remoteHost = map.context.getRemoteHost();
            if (remoteHost != null) {
                remoteHost.setActiveProfile("am start-activity -W --display " + displayId + " " + METER_ACTIVITY);
            }
        }));
    }
}
