/*
 * Tracks the on-screen rectangle of each instrument source by tag and runs at most one projection
 * session for them. A new or changed rectangle, a saved record or a removal each cancel and
 * re-post `refreshTask` with a 150 ms debounce. `onFirstSource` merges the rectangles of current
 * sources into one aligned box inside 1920x720 and builds a `ProjectionSession` from a copy of the
 * config cropped to that box plus a flat region array. The new session becomes the owner of both
 * display holders before its output thread starts. `onSourcesEmpty` resets the retry, preparation
 * and authorization state and closes the session. Most mutators are synchronized on the manager,
 * so these steps do not interleave.
 */
package com.elreto.diplus.display.instrument;

import android.graphics.Rect;
import android.view.Display;

import com.elreto.diplus.R;
import com.elreto.diplus.display.InstrumentProjectionConfig;
import com.elreto.diplus.logic.AgentAction;
import com.elreto.diplus.service.MainService;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import app.instrument.DisplaySourceRegistry;
import app.instrument.InstrumentActionHandler;
import app.instrument.InstrumentRefreshTask;
import app.instrument.PacketBuilder;
import app.instrument.VirtualDisplayHolder;

public final class InstrumentProjectionManager extends DisplaySourceRegistry {
    /**
     * Each trigger removes any pending `refreshTask` before posting it again, so a burst of
     * updates yields one refresh 150 ms after the last of them.
     */
    private static final int REFRESH_DEBOUNCE_MS = 150;

    public final InstrumentProjectionConfig projectionConfig;
    public final VirtualDisplayHolder sharedDisplays;
    public final VirtualDisplayHolder ownDisplays;
    /**
     * A fresh instance is created in `onSourcesEmpty`; otherwise the same object is handed to
     * every new session.
     */
    public OwnInstrumentPreparation preparation = new OwnInstrumentPreparation();
    public final InstrumentRefreshTask stopTask = new InstrumentRefreshTask(this, 0);
    /**
     * Insertion order is kept, and re-putting an existing tag keeps its slot, so `computeBounds`
     * and `collectRegions` walk regions in the order tags first reported.
     */
    public final LinkedHashMap<String, Rect> regions = new LinkedHashMap<>();
    /**
     * Volatile because it is read outside the lock; while it is non-null, `onFirstSource` starts
     * no new session.
     */
    public volatile ProjectionSession session;
    public int retries;
    public final InstrumentRefreshTask refreshTask = new InstrumentRefreshTask(this, 1);
    public Rect lastRect;
    public int[] lastRegions;
    /**
     * Volatile because `status()` reads it without taking the manager's lock.
     */
    public volatile int statusRes = R.string.instrument_idle;
    public boolean unauthorized;

    public InstrumentProjectionManager(MainService service, InstrumentProjectionConfig config, VirtualDisplayHolder displays) {
        super(service);
        this.projectionConfig = config;
        sharedDisplays = displays;
        ownDisplays = new VirtualDisplayHolder(service, true);
        // The base class's display comes from the shared holder for this config; `displayFor`
        // returns it to type 15 sources.
        display = displays.ensureDisplay(config);
    }

    @Override
    public synchronized void onSourceRect(InstrumentActionHandler source, Rect rect) {
        // Stores a copy, so later changes to the caller's `Rect` do not alter the stored region.
        regions.put(source.tag, new Rect(rect));
        service.removeCallbacks(refreshTask);
        service.postDelayed(refreshTask, REFRESH_DEBOUNCE_MS);
    }

    @Override
    public synchronized void saveRecord(InstrumentActionHandler source) {
        super.saveRecord(source);
        // Reschedules only while open and only for a source that has reported a region.
        if (!closed && regions.containsKey(source.tag)) {
            service.removeCallbacks(refreshTask);
            service.postDelayed(refreshTask, REFRESH_DEBOUNCE_MS);
        }
    }

    @Override
    public Display displayFor(InstrumentActionHandler source) {
        // Type 15 sources get the shared display; every other type gets the own holder's display,
        // which `ensureDisplay` creates on demand.
        return source.action.type == 15 ? display : ownDisplays.ensureDisplay(projectionConfig);
    }

    @Override
    public synchronized void onSourcesEmpty() {
        service.removeCallbacks(stopTask);
        service.removeCallbacks(refreshTask);
        retries = 0;
        preparation = new OwnInstrumentPreparation();
        unauthorized = false;
        // `session` is closed but not cleared here, so the next line reports restoring whenever a
        // session existed.
        if (session != null) {
            session.close();
        }
        statusRes = session == null ? R.string.instrument_idle : R.string.instrument_restoring;
    }

    @Override
    public synchronized void close() {
        super.close();
        ownDisplays.close();
    }

    @Override
    public synchronized void onFirstSource() {
        // Does nothing when closed, when there is nothing to show, or when a session is already
        // running.
        if (closed || sources.isEmpty() || session != null) {
            return;
        }
        // Null when no current source's region has positive area inside 1920x720; in that case no
        // session starts.
        Rect rect = computeBounds();
        if (rect == null) {
            return;
        }
        service.removeCallbacks(stopTask);
        statusRes = R.string.instrument_connecting;
        // The holder is built before the session because the constructor needs it; the holder's
        // back-reference is filled in right after.
        SessionHolder ref = new SessionHolder(this);
        InstrumentProjectionConfig sessionConfig = createConfig(rect);
        lastRect = rect;
        lastRegions = collectRegions();
        session = new ProjectionSession(service, sessionConfig, lastRegions, ref, sharedDisplays, ownDisplays, preparation);
        ref.session = session;
        // Each holder's owner is set under that holder's own monitor, matching how the holders are
        // locked elsewhere.
        synchronized (sharedDisplays) {
            sharedDisplays.owner = session;
        }
        synchronized (ownDisplays) {
            ownDisplays.owner = session;
        }
        // The thread starts only after the session is stored and owns both holders.
        session.outputThread.start();
    }

    public InstrumentProjectionConfig createConfig(Rect rect) {
        // Round-tripping through JSON yields a separate config object, so the crop below leaves
        // `projectionConfig` untouched.
        InstrumentProjectionConfig conf = InstrumentProjectionConfig.parse(projectionConfig.toJson());
        conf.x = rect.left;
        conf.y = rect.top;
        conf.width = rect.width();
        conf.height = rect.height();
        return conf;
    }

    /**
     * For one region at (10,5) of size 100x30: the clip gives 10,5,110,35, alignment gives
     * 8,4,112,36, and the 64-pixel minimum raises bottom to 68, so the result is Rect(8,4,112,68).
     */
    public Rect computeBounds() {
        int right = 0;
        int bottom = 0;
        int left = 1920;
        int top = 720;
        for (Map.Entry<String, Rect> entry : regions.entrySet()) {
            // Regions whose tag is no longer among the sources are ignored.
            if (!sources.containsKey(entry.getKey())) {
                continue;
            }
            Rect bounds = entry.getValue();
            int x = bounds.left;
            int y = bounds.top;
            int width = bounds.width();
            int height = bounds.height();
            if (width <= 0 || height <= 0) {
                continue;
            }
            int l = Math.max(0, x);
            int t = Math.max(0, y);
            // Long arithmetic keeps x+width from overflowing before it is clamped to the screen
            // edge.
            int r = (int) Math.min(1920L, (long) x + width);
            int b = (int) Math.min(720L, (long) y + height);
            // A region lying entirely off the 1920x720 area adds nothing to the box.
            if (r > l && b > t) {
                left = Math.min(left, l);
                top = Math.min(top, t);
                right = Math.max(right, r);
                bottom = Math.max(bottom, b);
            }
        }
        int[] reg = null;
        if (right > left && bottom > top) {
            // Align to 4 pixels and keep the area at least 64 pixels wide and high inside 1920x720.
            left = Math.min(left & ~3, 1856);
            top = Math.min(top & ~3, 656);
            right = (right + 3) & ~3;
            bottom = (bottom + 3) & ~3;
            right = Math.min(1920, Math.max(right, left + 64));
            bottom = Math.min(720, Math.max(bottom, top + 64));
            reg = new int[]{left, top, right - left, bottom - top};
        }
        return reg != null ? new Rect(reg[0], reg[1], reg[0] + reg[2], reg[1] + reg[3]) : null;
    }

    /**
     * Builds the flat int array a session sends as its region list; each region is added in
     * `regions` order through `PacketBuilder.addWindowRect`.
     */
    public int[] collectRegions() {
        PacketBuilder collector = new PacketBuilder(0);
        for (Map.Entry<String, Rect> entry : regions.entrySet()) {
            InstrumentActionHandler source = sources.get(entry.getKey());
            if (source == null) {
                continue;
            }
            Rect rect = entry.getValue();
            AgentAction action = source.action;
            int type = action.type;
            // Only types 1 and 6 pass the action's radius; every other type passes 0.
            double radius = (type == 1 || type == 6) ? action.radius : 0.0;
            if (type == 15) {
                // Comparing the sequence before and after detects whether `addWindowRect` appended
                // anything, so the marker is never written over an earlier entry.
                int start = collector.sequence;
                collector.addWindowRect(0.0, rect.left, rect.top, rect.width(), rect.height());
                // Entries of type 15 get Integer.MIN_VALUE as their last value.
                if (collector.sequence != start) {
                    ((int[]) collector.store)[collector.sequence - 1] = Integer.MIN_VALUE;
                }
            } else {
                collector.addWindowRect(radius, rect.left, rect.top, rect.width(), rect.height());
            }
        }
        // The store may be larger than what was written, so it is trimmed to `sequence` ints.
        return Arrays.copyOf((int[]) collector.store, collector.sequence);
    }

    @Override
    public synchronized void remove(String tag) {
        regions.remove(tag);
        super.remove(tag);
        // Reschedules only while sources remain; the last removal leaves cleanup to the base
        // class.
        if (!sources.isEmpty()) {
            service.removeCallbacks(refreshTask);
            service.postDelayed(refreshTask, REFRESH_DEBOUNCE_MS);
        }
    }

    @Override
    public String status() {
        return service.getString(statusRes);
    }

    /**
     * Session code casts its listener to this type to reach the manager's service and post tasks
     * back to it.
     */
    public static final class SessionHolder implements ProjectionSession.SessionListener {
        public final InstrumentProjectionManager manager;
        public ProjectionSession session;

        public SessionHolder(InstrumentProjectionManager manager) {
            this.manager = manager;
        }
    }
}
