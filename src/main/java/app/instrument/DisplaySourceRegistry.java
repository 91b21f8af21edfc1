package app.instrument;

import android.graphics.Rect;
import android.util.Log;
import android.view.Display;

import app.calverel.DispatchConsumer;

import com.elreto.diplus.activity.DispatchTask;
import com.elreto.diplus.service.MainService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the instrument sources by tag and shows each on the display the subclass picks. The first
 * source brings the display up (onFirstSource), the last one leaving takes it down
 * (onSourcesEmpty). Each source reports its on-screen bounds back through the worker
 * (onSourceRect).
 */
public abstract class DisplaySourceRegistry implements BufferSlots {
    public final MainService service;
    public final LinkedHashMap<String, InstrumentActionHandler> sources = new LinkedHashMap<>();
    /** Launch state of the windows opened on the display, by window token. */
    public final HashMap<Integer, WindowEntry> windows = new HashMap<>();
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    public Display display;
    public boolean closed;

    protected DisplaySourceRegistry(MainService service) {
        this.service = service;
    }

    public abstract void onFirstSource();

    public abstract void onSourcesEmpty();

    @Override
    public abstract String status();

    /** The display a source is shown on. */
    public Display displayFor(InstrumentActionHandler source) {
        return display;
    }

    /** A source reported where it sits on the display. */
    public void onSourceRect(InstrumentActionHandler source, Rect rect) {
    }

    /** Asks the source for its bounds; the answer comes back on the worker. */
    public synchronized void saveRecord(InstrumentActionHandler source) {
        if (closed || sources.get(source.tag) != source) return;
        source.queryBounds(service, displayFor(source), new DispatchConsumer(3, this, source));
    }

    @Override
    public synchronized void put(InstrumentActionHandler source) {
        if (closed) throw new IllegalStateException("instrument overlay closed");
        boolean first = sources.isEmpty();
        InstrumentActionHandler previous = sources.put(source.tag, source);
        try {
            if (first) onFirstSource();
            Display target = displayFor(source);
            if (previous != null) previous.stop(service, target);
            source.start(service, target);
        } catch (RuntimeException e) {
            sources.remove(source.tag);
            if (sources.isEmpty()) onSourcesEmpty();
            throw e;
        }
        saveRecord(source);
    }

    @Override
    public synchronized boolean contains(String tag) {
        return sources.containsKey(tag);
    }

    @Override
    public synchronized void remove(String tag) {
        InstrumentActionHandler source = sources.remove(tag);
        if (source == null) return;
        try {
            source.stop(service, displayFor(source));
        } catch (RuntimeException e) {
            Log.w("Instrument", "stop " + tag, e);
        }
        if (sources.isEmpty()) onSourcesEmpty();
    }

    @Override
    public synchronized void removePrefix(String prefix) {
        for (String tag : new ArrayList<>(sources.keySet())) {
            if (tag.startsWith(prefix)) remove(tag);
        }
    }

    @Override
    public synchronized void updateWindow(int window, String packageName, boolean move) {
        if (closed) return;
        WindowEntry entry = windows.get(window);
        if (entry == null) {
            entry = new WindowEntry();
            windows.put(window, entry);
        }
        entry.displayKey = packageName;
        entry.pendingLaunch = move;
        worker.execute(new DispatchTask(this, entry, service.cameraController.displayRegistry, window, 2));
    }

    @Override
    public synchronized void dropWindow(String packageName) {
        windows.values().removeIf(entry -> packageName.equals(entry.displayKey));
    }

    @Override
    public synchronized void close() {
        if (closed) return;
        for (String tag : new ArrayList<>(sources.keySet())) remove(tag);
        closed = true;
        windows.clear();
        worker.shutdownNow();
    }

    /** One window opened on the instrument display: its display key and whether its launch is still due. */
    public static final class WindowEntry {
        public String displayKey;
        public boolean pendingLaunch;
    }
}
