package app.instrument;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import app.support.LazySupplier;
import app.util.DeviceFeatures;

import com.elreto.diplus.R;
import com.elreto.diplus.cmd.DeferredTask;
import com.elreto.diplus.display.InstrumentProjectionConfig;
import com.elreto.diplus.display.instrument.InstrumentProjectionManager;
import com.elreto.diplus.logic.AgentAction;
import com.elreto.diplus.service.MainService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives instrument-cluster projection. Mutable state is guarded by this monitor; overlay, config,
 * generation and enabled are volatile for reads outside it.
 */
public final class InstrumentController implements AutoCloseable {
    public final MainService service;
    public final Supplier<Display> displayProvider;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Supplier<BufferSlots> overlayFactory;
    public final InstrumentTask updateTask = new InstrumentTask(this, 0);
    public final InstrumentTask retryTask = new InstrumentTask(this, 1);
    public VirtualDisplayHolder virtualDisplay;
    public volatile InstrumentProjectionConfig config = new InstrumentProjectionConfig();
    public String label = "";
    public volatile boolean enabled = true;
    public boolean suspended;
    public boolean retryScheduled;
    public boolean captureQueued;
    public volatile BufferSlots overlay;
    public volatile long generation;
    public boolean broken;
    /** A stop or switch of the USB instrument link is running. */
    public boolean busy;
    public boolean released;
    public int[] externalWindows = new int[0];
    public InstrumentProjectionManager savedInstrument;

    public InstrumentController(MainService service, LazySupplier displayProvider) {
        this.service = service;
        this.displayProvider = displayProvider;
        virtualDisplay = new VirtualDisplayHolder(service, false);
        overlayFactory = new DisplaySupplier(this, 0);
    }

    /**
     * Windows arrive as flat groups of four ints (x, y, width, height) inside a 1920x720 area.
     * Calls in an unusable state or with an identical array are ignored.
     */
    public synchronized void setExternalWindows(int[] windows) {
        if (windows == null || broken || !enabled || released || suspended || !config.desayEnabled
                || config.ownEnabled || !isDesayActive()) return;
        if (Arrays.equals(windows, externalWindows)) return;
        // Each window is four values: x, y, width, height.
        if (windows.length % 4 != 0 || windows.length > 64) {
            throw new IllegalArgumentException("外部窗口数量超出范围");
        }
        for (int i = 0; i < windows.length; i += 4) {
            if (windows[i] < 0 || windows[i + 1] < 0 || windows[i + 2] <= 0
                    || windows[i + 3] <= 0
                    || (long) windows[i] + windows[i + 2] > 1920
                    || (long) windows[i + 1] + windows[i + 3] > 720) {
                throw new IllegalArgumentException("外部窗口区域超出范围");
            }
        }
        BufferSlots reg = overlay;
        if (reg instanceof DisplaySourceRegistry r
                && r.sources.size() - externalWindows.length / 4 + windows.length / 4 > 16) {
            throw new IllegalArgumentException("仪表窗口总数超出范围");
        }
        if (windows.length != 0 && overlay == null) overlay = overlayFactory.get();
        for (int i = 0; i < windows.length; i += 4) {
            // Windows whose rectangle did not change are left in place.
            if (i + 4 <= externalWindows.length && windows[i] == externalWindows[i]
                    && windows[i + 1] == externalWindows[i + 1]
                    && windows[i + 2] == externalWindows[i + 2]
                    && windows[i + 3] == externalWindows[i + 3]) {
                continue;
            }
            BufferSlots target = overlay;
            int window = i / 4;
            // Window 0 keeps the bare id; later ones get a ":index" suffix, and removal below uses
            // the same scheme.
            String id = window == 0 ? "external-byd-map" : "external-byd-map:" + window;
            target.put(new InstrumentActionHandler(id, new AgentAction(0,
                            6, 15, 1, 0, 0,
                            1.0, 0.0, null, null, null),
                    new Rect(windows[i], windows[i + 1],
                            windows[i] + windows[i + 2], windows[i + 1] + windows[i + 3])));
        }
        // Drops trailing windows when the new list is shorter than the old one.
        for (int window = windows.length / 4; window < externalWindows.length / 4; window++) {
            remove(window == 0 ? "external-byd-map" : "external-byd-map:" + window);
        }
        // Cloned so later changes by the caller cannot alter the stored copy used for comparison.
        externalWindows = windows.clone();
    }

    public synchronized void scheduleRefresh() {
        if (!canShowInstrument()) {
            return;
        }
        // Starts the 2000 ms retry loop only if it is not already pending.
        if (!retryScheduled && canShowInstrument()) {
            retryScheduled = service.postDelayed(retryTask, 2000);
        }
        // Debounces: repeated calls within 300 ms collapse into one update.
        service.removeCallbacks(updateTask);
        service.postDelayed(updateTask, 300);
    }

    public Display findTargetDisplay() {
        // With no configured target, the provider's display is used, but never our own virtual
        // display.
        if (config.target.isEmpty()) {
            var d = displayProvider == null ? null : displayProvider.get();
            return virtualDisplay.isSameDisplay(d) ? null : d;
        }
        if (service == null) {
            return null;
        }
        var displays = service.getSystemService(DisplayManager.class).getDisplays();
        Display found = null;
        // A physical display picked by id wins over the key match, while it is still there.
        if (config.physicalDisplayId >= 0) {
            for (var d : displays) {
                if (d != null && d.isValid() && d.getDisplayId() != Display.DEFAULT_DISPLAY
                        && d.getDisplayId() == config.physicalDisplayId) return d;
            }
        }
        String id = config.target;
        for (var d : displays) {
            if (d != null && d.isValid() && d.getDisplayId() != Display.DEFAULT_DISPLAY
                    && id.equals(DeviceFeatures.getDisplayKey(d))) {
                // More than one match is ambiguous.
                if (found != null) return null;
                found = d;
            }
        }
        return found;
    }

    public void setBydMapEnabled(boolean enabled) {
        if (!enabled) {
            remove("byd-map");
            return;
        }
        // Enabling is idempotent when the map is already present.
        if (overlay != null && overlay.contains("byd-map")) return;

        try {
            if (!this.enabled || released || config.ownEnabled) {
                throw new IllegalStateException("当前不能启动仪表地图");
            }
            // Desay uses our virtual display; otherwise a physical display chosen by
            // findTargetDisplay. Without a service there is no target and no check.
            Display target = service == null ? null
                    : (isDesayActive() ? (config.desayEnabled ? virtualDisplay.ensureDisplay(config) : null)
                            : findTargetDisplay());
            if (service != null && target == null) {
                throw new IllegalStateException("仪表目标不可用");
            }
            if (overlay == null) overlay = overlayFactory.get();
            overlay.put(new InstrumentActionHandler("byd-map",
                    new AgentAction(0, 6, 15,
                            1, 0, 0, 1.0, 0.0, null, null, null),
                    null));
        } catch (Exception e) {
            // Any failure leaves no half-added map entry behind.
            remove("byd-map");
            Log.w("InstrumentMap", "仪表地图不可用", e);
            if (service != null) Toast.makeText(service, R.string.instrument_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    public boolean isDesayActive() {
        return config.usesDesay(config.target.isEmpty() && config.desayEnabled && findTargetDisplay() != null);
    }

    public void addDisplayInfo(JSONArray displays, HashSet seen, Display display) throws JSONException {
        String key = virtualDisplay.isSameDisplay(display) ? "desay" : DeviceFeatures.getDisplayKey(display);
        // Displays already listed under the same key are skipped, so the virtual display shows up
        // only once as "desay".
        if (!seen.add(key)) return;
        var size = new Point();
        display.getRealSize(size);
        String name = "desay".equals(key) ? service.getString(R.string.instrument_usb_category) : display.getName();
        displays.put(new JSONObject().put("key", key).put("name", name)
            .put("width", size.x).put("height", size.y));
    }

    @Override
    public synchronized void close() {
        // Bumping generation invalidates queued capture and resume tasks that captured the old
        // value.
        generation++;
        externalWindows = new int[0];
        retryScheduled = false;
        if (service != null) {
            service.removeCallbacks(updateTask);
            service.removeCallbacks(retryTask);
        }
        if (overlay instanceof InstrumentProjectionManager p) {
            // Keeps the manager reference before the overlay is closed and cleared.
            savedInstrument = p;
        }
        if (overlay != null) {
            overlay.close();
            overlay = null;
        }
    }

    public synchronized void startCapture() {
        if (!canShowInstrument() || !isDesayActive() || captureQueued) {
            return;
        }
        var host = service.getRemoteHost();
        if (host == null) {
            return;
        }
        // Creates the virtual display if needed before handing its id to the worker.
        int displayId = virtualDisplay.ensureDisplay(config).getDisplayId();
        long expected = generation;
        // Set here so only one capture is queued at a time.
        captureQueued = true;
        executor.execute(new DeferredTask(this, host, displayId, expected));
    }

    public boolean canShowInstrument() {
        return service != null
                && !broken && enabled && !released && !suspended
                && config.desayEnabled
                && !config.ownEnabled && (config.target.isEmpty() || "desay".equals(config.target));
    }

    public void reapply() {
        if (service == null || !enabled) {
            return;
        }
        if (config.desayEnabled && !config.ownEnabled) {
            virtualDisplay.ensureDisplay(config);
        }
        scheduleRefresh();
    }

    public void remove(String id) {
        if (overlay != null) overlay.remove(id);
    }

    public synchronized void removePrefix(String prefix) {
        if (overlay != null) overlay.removePrefix(prefix);
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            close();
        } else {
            suspended = false;
            reapply();
        }
    }

}
