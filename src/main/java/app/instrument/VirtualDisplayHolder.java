/*
 * Owns at most one virtual display, always 1920×720, created on first ensureDisplay and resized
 * when the dpi changes. An owner token gates surface changes: attachSurface, clearSurface and
 * releaseOwner act only for the current owner. close is final: afterwards ensureDisplay throws.
 * Every method locks the holder, so these steps never interleave.
 */
package app.instrument;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.view.Display;
import android.view.Surface;

import com.elreto.diplus.display.InstrumentProjectionConfig;
import com.elreto.diplus.display.instrument.ProjectionSession;
import com.elreto.diplus.service.MainService;

public final class VirtualDisplayHolder implements AutoCloseable {
    public final MainService service;
    /**
     * When true the display is named "dip-instrument-overlay" and created without the public flag;
     * otherwise it uses config.displayName and is public.
     */
    public final boolean ownDisplay;
    public VirtualDisplay display;
    /**
     * Session token compared by identity against callers.
     */
    public Object owner;
    public int width;
    public int height;
    public int dpi;
    public boolean closed;

    public VirtualDisplayHolder(MainService service, boolean ownDisplay) {
        this.service = service;
        this.ownDisplay = ownDisplay;
    }

    public synchronized Display attachSurface(Object next, Surface surface, InstrumentProjectionConfig config) {
        // A caller that is no longer the owner is rejected before any surface change.
        if (owner != next) throw new IllegalStateException("视频会话已过期");
        var target = ensureDisplay(config);
        display.setSurface(surface);
        return target;
    }

    public synchronized Display ensureDisplay(InstrumentProjectionConfig config) {
        if (closed) throw new IllegalStateException("仪表屏服务已关闭");
        if (display == null) {
            int flags = (ownDisplay ? 0 : DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC)
                    | DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION
                    | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY;
            var displayManager = service.getSystemService(DisplayManager.class);
            display = displayManager.createVirtualDisplay(ownDisplay ? "dip-instrument-overlay"
                    : config.displayName, 1920, 720, config.dpi, null, flags);
            if (display == null) throw new IllegalStateException("无法创建仪表屏");
        } else if (width != 1920 || height != 720 || dpi != config.dpi) {
            display.resize(1920, 720, config.dpi);
        }
        width = 1920;
        height = 720;
        dpi = config.dpi;
        return display.getDisplay();
    }

    public synchronized void clearSurface(Object expected) {
        if (display != null && owner == expected) {
            display.setSurface(null);
        }
    }

    public synchronized void releaseOwner(ProjectionSession expected) {
        if (display != null && owner == expected) {
            // Detaches the surface before forgetting the owner, so a stale owner cannot keep
            // output bound.
            clearSurface(expected);
            owner = null;
        }
    }

    public synchronized boolean isSameDisplay(Display target) {
        // Matches by display id, since the framework hands out separate Display objects.
        return display != null && target != null
                && display.getDisplay().getDisplayId() == target.getDisplayId();
    }

    @Override
    public synchronized void close() {
        // Set first so any later ensureDisplay call throws instead of recreating the display.
        closed = true;
        if (display != null) display.release();
        display = null;
        owner = null;
    }
}
